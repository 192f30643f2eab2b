package com.c.a.expr;

/**
 * Rewrites a sum in which this expression is an operand.
 *
 *@see      SumExpr
 */
interface Rewriter {

	/**
	 * Called when this expression is the left operand of the sum.
	 */
	public Expr apply(BinaryExpr expr);

	/**
	 * Called when this expression is the right operand of the sum.
	 */
	public Expr undo(BinaryExpr expr);

}
