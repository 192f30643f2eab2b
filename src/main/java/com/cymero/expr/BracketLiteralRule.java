/*
 * Grammar rule whose apply delegates directly to the parser's parseBracketLiteral method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class BracketLiteralRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        return parser.parseBracketLiteral();
    }
}
