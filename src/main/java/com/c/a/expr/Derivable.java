/*
 * One operation, derive, returning an Expr for the receiver.
 */
package com.c.a.expr;

interface Derivable {
    Expr derive();
}
