package com.c.a.expr;

/**
 * Neutral element and operations used to combine expressions.
 */
abstract class Rule {

	/**
	 * @return the neutral element of the rule's operation.
	 */
	abstract Expr neutral();
	
	/**
	 * Applies the rule to a single operand.
	 *
	 * @param term	the operand.
	 * @return	the resulting expression.
	 */
	abstract Expr unary(Expr term);
	
	/**
	 * The parameter names follow division; other rules treat them as plain left and right
	 * operands.
	 */
	abstract Expr binary(Expr numerator, Expr denominator);
}
