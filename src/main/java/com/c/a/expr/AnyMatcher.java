package com.c.a.expr;

/**
 * Accepts every expression unconditionally and prints as the letter s.
 */
class AnyMatcher extends Matcher {

	@Override
	public boolean matches(Expr e) {
		return true;
	}

	public String toString() {
		return "s";
	}
}
