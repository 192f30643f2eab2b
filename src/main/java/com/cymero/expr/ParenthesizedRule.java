/*
 * Grammar rule whose apply delegates directly to the parser's parseParenthesized method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class ParenthesizedRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseParenthesized();
    }
}
