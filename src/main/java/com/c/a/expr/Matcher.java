package com.c.a.expr;

/**
 * Base type for predicates deciding whether an expression fits a pattern slot.
 */
abstract class Matcher {
	public abstract boolean matches(Expr e);
}
