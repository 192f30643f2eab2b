/*
 * An operand container with a length per index and access by row and column.
 */
package com.c.a.expr;

public abstract interface IndexedExpr extends ExprContainer {
    public abstract int lengthOf(int index);

    public abstract Expr getEntry(int row, int column);

    public abstract Expr getSlot(int row, int column);
}
