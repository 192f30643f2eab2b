/*
 * Base for named one-argument tests on an expression; pattern holds display text.
 */
package com.c.a.expr;

abstract class Constraint {
	public String pattern;

	public Constraint(String s) {
		pattern = s;
	}
	
	abstract boolean matches(Expr e);
}
