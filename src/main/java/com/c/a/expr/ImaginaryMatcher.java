package com.c.a.expr;

/**
 * Matches any integer constant expression and prints as a colon character.
 */
class ImaginaryMatcher extends Matcher {
	
	@Override
	public boolean matches(Expr e) {
		return e.isIntegerConstant();
	}
	
	public String toString() {
		return ":";
	}
}
