package com.c.a.expr;

/**
 * Never matches any expression, whatever it is; prints as F.
 */
class NothingMatcher extends Matcher {

	@Override
	public boolean matches(Expr e) {
		return false;
	}
	
	public String toString() {
		return "F";
	}
}
