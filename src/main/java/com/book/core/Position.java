/*
 * A mutable holder for a line, column and character offset.
 */
package com.book.core;

public class Position {
    public int line;
    public int column;
    public int offset;
}
