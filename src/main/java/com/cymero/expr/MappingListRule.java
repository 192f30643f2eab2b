/*
 * Grammar rule whose apply delegates directly to the parser's parseMappingList method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class MappingListRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseMappingList();
    }
}
