/*
 * Grammar rule whose apply delegates directly to the parser's parseDerivative method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class DerivativeRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseDerivative();
    }
}
