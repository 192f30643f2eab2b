/*
 * Grammar rule whose apply delegates directly to the parser's parsePartialDerivative method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class PartialDerivativeRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parsePartialDerivative();
    }
}
