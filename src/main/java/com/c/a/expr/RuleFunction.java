/*
 * One rewrite step that maps a call to a replacement expression.
 */
package com.c.a.expr;

interface RuleFunction
{
    Expr apply(final CompositeFunction p0);
}
