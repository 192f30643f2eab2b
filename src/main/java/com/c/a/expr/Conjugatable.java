package com.c.a.expr;

/**
 * An expression that has a complex conjugate.
 */
interface Conjugatable {
	public Expr conjugate();
}
