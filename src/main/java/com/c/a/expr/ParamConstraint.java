package com.c.a.expr;

/**
 * Base for two-argument tests pairing an expression with an extra argument.
 */
abstract class ParamConstraint {
	public String pattern;

	public ParamConstraint(String s) {
		pattern = s;
	}
	
	abstract boolean matches(Expr e, Object c);
}
