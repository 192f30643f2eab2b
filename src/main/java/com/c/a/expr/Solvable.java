/*
 * Solving operations; only the no-argument solve declares ExprException.
 */
package com.c.a.expr;

public interface Solvable {
    public Expr solve() throws ExprException;

    public Expr solveLeft(Expr variable);
    public Expr solveRight(Expr variable);
    public Expr solveFor(Expr variable);
}
