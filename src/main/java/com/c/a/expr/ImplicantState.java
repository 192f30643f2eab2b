/*
 * Each Implicant starts nominal; solve moves it to essential or discarded.
 */
package com.c.a.expr;

public enum ImplicantState {
    nominal,
    essential,
    discarded
}
