/*
 * An operand container that also exposes a base expression.
 */
package com.c.a.expr;

public abstract interface ExprBase extends ExprContainer {
    public abstract Expr getBase();
}
