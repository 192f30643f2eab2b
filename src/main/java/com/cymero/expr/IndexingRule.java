/*
 * Node rule that hands the already parsed node to the parser's parseIndexing method.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class IndexingRule extends NodeRule
{

    @Override
    public Expr apply( MathParser parser, Expr node )
    {
        return parser.parseIndexing( node );
    }
}
