/*
 * Rule that consumes the current token, then asks the parser for a primary.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class PrimaryRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        parser.tokenizer.advance();
        return parser.parsePrimary();
    }
}
