/*
 * An operand container type with no members of its own.
 */
package com.c.a.expr;

public abstract interface ExprList2 extends ExprContainer {
}
