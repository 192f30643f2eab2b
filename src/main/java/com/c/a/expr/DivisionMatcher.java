package com.c.a.expr;

/**
 * Matches FunctionDefinition instances only; its text form is the letter d.
 */
class DivisionMatcher extends Matcher {
	
	@Override
	public boolean matches(Expr e) {
		return (e instanceof FunctionDefinition);
	}

	public String toString() {
		return "d";
	}
}
