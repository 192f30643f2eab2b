/*
 * Four value shapes; the base Expr.getShape reports scalar.
 */
package com.c.a.expr;

public enum ValueShape {
    scalar,
    tuple,
    set,
    matrix;
}
