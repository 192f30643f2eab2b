/*
 * Grammar rule whose apply delegates directly to the parser's parseAbsoluteValue method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class AbsoluteValueRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseAbsoluteValue();
    }
}
