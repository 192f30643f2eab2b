/*
 * Rule that calls parseRounding with its closing character and the Rounding.ceil kind.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class CeilRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseRounding( "\u2309", Rounding.ceil );
    }
}
