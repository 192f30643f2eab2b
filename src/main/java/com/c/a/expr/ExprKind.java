/*
 * Six kinds; the base Expr.kindOf always answers other.
 */
package com.c.a.expr;

public enum ExprKind {
   log, inv, alg, trig, exp, other;
}
