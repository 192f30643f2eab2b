/*
 * Grammar rule whose apply delegates directly to the parser's parseNorm method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class NormRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseNorm();
    }
}
