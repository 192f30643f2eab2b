/*
 * Grammar rule whose apply delegates directly to the parser's parseLogarithm method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class LogarithmRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseLogarithm();
    }
}
