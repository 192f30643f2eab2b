/*
 * Two evaluation modes; Expr.evalMode starts at symbolic.
 */
package com.c.a.expr;

public enum EvalMode {
    symbolic, eval
}
