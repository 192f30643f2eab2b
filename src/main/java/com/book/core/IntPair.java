/*
 * A mutable pair of int values held in public fields.
 */
package com.book.core;

public class IntPair {
    public int first;
    public int second;

    public IntPair(int x, int y) {
        first = x;
        second = y;
    }
}
