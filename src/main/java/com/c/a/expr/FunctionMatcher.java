package com.c.a.expr;

/**
 * Matches CompositeFunction instances only; its text form is the letter f.
 */
class FunctionMatcher extends Matcher {

	@Override
	public boolean matches(Expr e) {
		return (e instanceof CompositeFunction);
	}
	
	public String toString() {
		return "f";
	}
	
}
