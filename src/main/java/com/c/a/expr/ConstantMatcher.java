package com.c.a.expr;

/**
 * Matches expressions that compare equal to the stored number; toString prints that number.
 */
class ConstantMatcher extends Matcher {
	private double value;

	public ConstantMatcher(double v) {
		value = v;
	}
	
	@Override
	public boolean matches(Expr e) {
		return e.equalsValue(value);
	}
	
	public String toString() {
		return "" + value;
	}


}
