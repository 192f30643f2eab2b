/*
 * Grammar rule whose apply delegates directly to the parser's parseConstantE method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class ConstantERule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseConstantE();
    }
}
