/*
 * Grammar rule whose apply delegates directly to the parser's parseTwoArgFunction method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class TwoArgFunctionRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseTwoArgFunction();
    }
}
