/*
 * Predicate over two expressions; implementations define what test(a, b) checks.
 */
package com.c.a.expr;

public interface Comparator2 {
    public boolean test(Expr a, Expr b);
}
