/*
 * Rule that calls parseRounding with its closing character and the Rounding.floor kind.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class FloorRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseRounding( "\u230b", Rounding.floor );
    }
}
