package com.c.a.expr;

/**
 * Delegates to AbsoluteValue.isNegative, so true only for provably negative expressions.
 */
class NonPositiveConstraint extends Constraint {
	
	NonPositiveConstraint(String p) {
		super(p);
	}

	public boolean matches(Expr e) {
		return AbsoluteValue.isNegative(e);
	}

}
