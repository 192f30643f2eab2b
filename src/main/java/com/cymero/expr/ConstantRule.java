/*
 * Rule that consumes the current token, then returns a factory pattern named by a fixed string.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class ConstantRule extends ExprRule
{

    @Override
    public Expr apply( MathParser parser )
    {
        parser.tokenizer.advance();
        return MathParser.factory.patternNamed( "..." );
    }
}
