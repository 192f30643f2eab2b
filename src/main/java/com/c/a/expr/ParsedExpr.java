/*
 * A Marker that also exposes a Matrix through getSpecial.
 */
package com.c.a.expr;

public abstract interface ParsedExpr extends Marker {
    public abstract Matrix getSpecial();
}
