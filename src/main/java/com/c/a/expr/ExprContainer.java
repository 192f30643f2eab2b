/*
 * Describes a sized group of expression operands with indexed access, membership and validity
 * checks, wrapping, numeric bounds and a child range. It extends Marker, so every container is
 * also a Marker.
 */
package com.c.a.expr;

public abstract interface ExprContainer extends Marker {
    public abstract int getSize();

    public abstract boolean isEmpty();

    public abstract boolean hasDefault();

    public abstract Expr getOperand(int index);

    public abstract Expr getOperandAt(int index);

    public abstract ExprList getSpec();

    public abstract Expr wrap(Expr expr);

    public abstract boolean contains(Expr expr);

    public abstract boolean isValid();

    public abstract ValueProvider getValues();

    public abstract ChildIterator getRange();

    public abstract Expr toExpr();
}
