package com.c.a.expr;

/**
 * Matches integer constants divisible by two, such as 4; anything else fails.
 */
class EvenConstraint extends Constraint {
	
	EvenConstraint(String p) {
		super(p);
	}

	public boolean matches(Expr e) {
		return e.isIntegerConstant() ? (e.value() % 2) == 0 : false;
	}

}
