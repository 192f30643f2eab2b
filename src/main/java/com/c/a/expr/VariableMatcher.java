package com.c.a.expr;

/**
 * Matches expressions that are Variable instances and prints as v.
 */
class VariableMatcher extends Matcher {

	@Override
	public boolean matches(Expr e) {
		return (e instanceof Variable);
	}

	public String toString() {
		return "v";
	}
}
