package com.c.a.expr;

/**
 * Delegates to AbsoluteValue.isNonNegative, so true only for provably non-negative expressions.
 */
class NonNegativeConstraint extends Constraint {
	
	NonNegativeConstraint(String p) {
		super(p);
	}

	public boolean matches(Expr e) {
		return AbsoluteValue.isNonNegative(e);
	}

}
