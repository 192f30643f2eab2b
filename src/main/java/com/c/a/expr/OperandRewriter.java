package com.c.a.expr;

/**
 * Rewrites the left or right side of a binary expression.
 *
 *@see      BinaryExpr
 */

interface OperandRewriter {
	
	/**
	 * Implementations receive the whole binary expression, not only the side they rewrite.
	 */
	public Expr simplifyLeft(BinaryExpr expr);
	public Expr simplifyRight(BinaryExpr expr);

}
