/*
 * Supplies a low and a high double bound for each index.
 */
package com.c.a.expr;

public abstract interface ValueProvider {
    public abstract double getLow(int index);

    public abstract double getHigh(int index);
}
