package com.c.a.expr;

/**
 * Matches any expression that is a Product, regardless of its factors.
 */
class MultiplicationConstraint extends Constraint {

	MultiplicationConstraint(String p) {
		super(p);
	}

	@Override
	public boolean matches(Expr e) {
		return (e instanceof Product);
	}

}
