/*
 * Base for grammar rules that build an expression from the parser alone, without a preceding node.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

abstract class ExprRule
{
    public abstract Expr apply( MathParser parser );
}
