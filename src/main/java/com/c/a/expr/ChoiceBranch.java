/*
 * One condition-and-value case of a piecewise expression, at choice precedence.
 */
package com.c.a.expr;

public class ChoiceBranch extends BinaryExpr {

	public Precedence precedence() { return Precedence.choice; }

}
