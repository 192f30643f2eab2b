/*
 * Pairs a Class with an Expr; Expr.resolve accepts one.
 */
package com.c.a.expr;

class ExprEntry {
    public Class type;
    public Expr expr;
}
