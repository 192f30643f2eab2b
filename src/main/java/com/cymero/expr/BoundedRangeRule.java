/*
 * Grammar rule whose apply delegates directly to the parser's parseBoundedRange method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class BoundedRangeRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseBoundedRange();
    }
}
