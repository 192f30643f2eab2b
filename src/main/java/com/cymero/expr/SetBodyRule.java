/*
 * Grammar rule whose apply delegates directly to the parser's parseSetBody method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class SetBodyRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseSetBody();
    }
}
