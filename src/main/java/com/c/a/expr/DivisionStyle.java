/*
 * Three division styles, named dup, frac and div.
 */
package com.c.a.expr;

public enum DivisionStyle {
    dup, frac, div
}
