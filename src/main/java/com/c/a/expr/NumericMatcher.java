package com.c.a.expr;

/**
 * Matches structurally constant expressions and prints as the letter k.
 */
class NumericMatcher extends Matcher {
	
	@Override
	public boolean matches(Expr e) {
		return e.isStructurallyConstant();
	}
	
	public String toString() {
		return "k";
	}
}
