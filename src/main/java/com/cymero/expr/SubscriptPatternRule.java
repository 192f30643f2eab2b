/*
 * Grammar rule whose apply delegates directly to the parser's parseSubscriptPattern method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class SubscriptPatternRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseSubscriptPattern();
    }
}
