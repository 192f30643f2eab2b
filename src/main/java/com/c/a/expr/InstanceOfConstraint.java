package com.c.a.expr;

/**
 * Matches when the expression's simple class name equals the argument's string form.
 */
class InstanceOfConstraint extends ParamConstraint {

	InstanceOfConstraint(String p) {
		super(p);
	}

	@Override
	boolean matches(Expr e, Object c) {
		return e.getClass().getSimpleName().equals(c.toString());
	}

}
