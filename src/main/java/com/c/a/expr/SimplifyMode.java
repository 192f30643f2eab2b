/*
 * Three simplification modes; Expr's static initializer selects Gen.
 */
package com.c.a.expr;

public enum SimplifyMode {
    Hard, Soft,
    Gen
}
