package com.cymero.expr;

import com.c.a.expr.Expr;

class DegreeRule extends NodeRule
{

    @Override
    public Expr apply( MathParser parser, Expr node )
    {
        // Consumes the operator token, then wraps the preceding node as an angle in degrees.
        parser.tokenizer.advance();
        return MathParser.factory.degree( node );
    }
}
