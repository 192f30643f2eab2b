/*
 * Grammar rule whose apply hands parsing straight to the parser's parseAbsolute method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class AbsoluteRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseAbsolute();
    }
}
