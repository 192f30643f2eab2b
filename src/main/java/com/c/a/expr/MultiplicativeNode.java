/*
 * Shared base of Product and Quotient. It reports the alg kind and the mulop type, and visit
 * replaces the leftmost operand found down its left chain.
 */
package com.c.a.expr;

abstract class MultiplicativeNode extends BinaryExpr implements ExprVisitor {
	@Override
	public void visit(Expr node) {
		if(left instanceof MultiplicativeNode) {
			((MultiplicativeNode)left).visit(node);
		} else {
			left = node;
		}
	}
	
	@Override
	public ExprKind kindOf(Expr diffTarget) {
		return ExprKind.alg;
	}

	@Override
	public ExprType kind() {
		return ExprType.mulop;
	}
}
