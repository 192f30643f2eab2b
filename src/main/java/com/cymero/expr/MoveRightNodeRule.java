package com.cymero.expr;

import com.c.a.expr.Expr;

class MoveRightNodeRule extends NodeRule
{

    @Override
    public Expr apply( MathParser parser, Expr node )
    {
        // Consumes the operator token, then wraps the preceding node with moveRight.
        parser.tokenizer.advance();
        return MathParser.factory.degree( node );
    }
}
