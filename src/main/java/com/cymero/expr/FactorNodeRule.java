/*
 * Postfix rule: consumes the operator token, then wraps the preceding node using the factory's
 * factorial.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class FactorNodeRule extends NodeRule
{

    @Override
    public Expr apply( MathParser parser, Expr node )
    {
        parser.tokenizer.advance();
        return MathParser.factory.factorial( node );
    }
}
