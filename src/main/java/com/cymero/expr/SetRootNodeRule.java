/*
 * Postfix rule: consumes the operator token, then wraps the preceding node using the factory's
 * fractionTerm.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class SetRootNodeRule extends NodeRule
{

    @Override
    public Expr apply( MathParser parser, Expr node )
    {
        parser.tokenizer.advance();
        return MathParser.factory.fractionTerm( node );
    }
}
