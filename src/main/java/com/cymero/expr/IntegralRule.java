/*
 * Grammar rule whose apply delegates directly to the parser's parseIntegral method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class IntegralRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseIntegral();
    }
}
