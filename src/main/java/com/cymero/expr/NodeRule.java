/*
 * Base for grammar rules that continue from an already parsed node, as the postfix rules do.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

abstract class NodeRule
{
    public abstract Expr apply( MathParser parser, Expr node );
}
