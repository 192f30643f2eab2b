/*
 * Postfix rule that makes the preceding node a matrix transpose only when, looking through any
 * parentheses, it is an IndexedExpr or an ExprBase. Otherwise it consumes no token and returns the
 * node unchanged.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;
import com.c.a.expr.ExprBase;
import com.c.a.expr.IndexedExpr;
import com.c.a.expr.Parentheses;

class WrappedNodeRule extends NodeRule
{

    @Override
    public Expr apply( MathParser parser, Expr node )
    {
        Expr expr = node;
        // look through any enclosing parentheses
        while( expr instanceof Parentheses )
        {
            expr = expr.child( 0 );
        }
        if( expr instanceof IndexedExpr
                || expr instanceof ExprBase )
        {
            // The transpose wraps the original node, parentheses included, and the token is
            // consumed only on this branch.
            node = MathParser.factory.matrixTranspose( node );
            parser.tokenizer.advance();
        }
        return node;
    }
}
