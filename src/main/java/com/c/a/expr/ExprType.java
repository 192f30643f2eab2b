/*
 * Node categories; the base Expr.kind answers only constant or other.
 */
package com.c.a.expr;

public enum ExprType {
    addop, mulop, partition, constant, variable, expop, function, other, largest;
}
