package com.c.a.expr;

/**
 * Matches a Product only when it contains any part of the expression bound to the given
 * PatternVariable; everything else fails.
 */
class PatternFormConstraint extends ParamConstraint {

	PatternFormConstraint(String p) {
		super(p);
	}

	@Override
	public boolean matches(Expr e, Object argument) {
		if (e instanceof Product)
			return ((Product)e).containsAny(((PatternVariable)argument).getBinding2().expression);
		
		return false;
	}

}
