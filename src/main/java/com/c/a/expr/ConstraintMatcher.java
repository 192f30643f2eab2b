/*
 * Wraps one of a fixed set of named constraints, looked up by key in a static table filled once
 * when the class loads. Each key maps to one shared Constraint instance, so every matcher built
 * with the same key tests through the same object. The pattern strings serve only as display text
 * for toString.
 */
package com.c.a.expr;

import java.util.Hashtable;

class ConstraintMatcher extends Matcher {
	static Hashtable constraints = new Hashtable();
	private Constraint constraint;
	
	static {
		constraints.put("lm_k", new ConstCoefficientConstraint("lm_k(%s).isConst()"));
		constraints.put("is_*", new MultiplicationConstraint("%s instanceof ExprMul"));
		constraints.put("is_-x", new NegationConstraint("%s instanceof ExprNegate"));
		constraints.put("nn", new NonNegativeConstraint("isNn(%s)"));
		constraints.put("an", new NonPositiveConstraint("isAn(%s)"));
		constraints.put("even", new EvenConstraint("isEven(%s)"));
	}
	
	public ConstraintMatcher(String constraintType) {
		// The key must be one of lm_k, is_*, is_-x, nn, an or even.
		constraint = (Constraint)constraints.get(constraintType);
		
		// An unknown key such as "foo" throws a checked Exception with the message "invalid
		// constraint foo", without declaring it.
		if (constraint == null)
			throw sneakyThrow(new Exception("invalid constraint " + constraintType.toString()));
	}
	
	@Override
	public boolean matches(Expr e) {
		return constraint != null ? constraint.matches(e) : false;
	}
	
	public String toString() {
		// Shows the pattern with its %s placeholder left unfilled, e.g. isNn(%s).
		return constraint == null ? "?" : constraint.pattern;
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
