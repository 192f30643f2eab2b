/*
 * Grammar rule whose apply delegates directly to the parser's parseUnaryOp method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class UnaryOpRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseUnaryOp();
    }
}
