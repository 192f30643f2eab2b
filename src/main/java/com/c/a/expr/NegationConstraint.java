package com.c.a.expr;

/**
 * Matches any Negation expression; the type test alone decides the result.
 */
class NegationConstraint extends Constraint {

	NegationConstraint(String p) {
		super(p);
	}

	boolean matches(Expr e) {
		return (e instanceof Negation);
	}

}
