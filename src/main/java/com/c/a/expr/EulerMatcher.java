package com.c.a.expr;

/**
 * Matches EulerConstant instances and prints as a single Unicode symbol character.
 */
class EulerMatcher extends Matcher {

	@Override
	public boolean matches(Expr e) {
		return (e instanceof EulerConstant);
	}
	
	public String toString() {
		return "\u212E";
	}
}
