package com.c.a.expr;

/**
 * Matches only products whose leftmost factor is constant; any non-Product expression fails.
 */
class ConstCoefficientConstraint extends Constraint {

	ConstCoefficientConstraint(String p) {
		super(p);
	}

	public boolean matches(Expr e) {
		if (e instanceof Product)
			return ((Product)e).getLeftmost().isConstant();
		return false;
	}

}
