/*
 * Expanding both sides gives 1 or 0: containment when right is an ExprContainer, structural match
 * otherwise.
 */
package com.c.a.expr;

class Relation extends BinaryExpr {

	@Override
	public Expr expand() {
		left = left.expand();
		right = right.expand();
		if (right instanceof ExprContainer)
			return factory.makeConstant(((ExprContainer) right).contains(left) ? 1 : 0);
		else
			return factory.makeConstant(left.matches(right) ? 1 : 0);
	}

	@Override
	public Precedence precedence() {
		return Precedence.relational;
	}
}
