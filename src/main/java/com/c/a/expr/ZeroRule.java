package com.c.a.expr;

/**
 * Rule with neutral element 0 whose binary operation is addition.
 */
class ZeroRule extends Rule {

	@Override
	public Expr neutral() {
		return ExprList.factory.makeConstant(0.0);
	}

	@Override
	public Expr unary(Expr e) {		
		return ExprList.factory.negation(e);
	}

	/**
	 * Neutral element 0 added to an operand leaves it unchanged.
	 */
	@Override
	Expr binary(Expr a, Expr b) {
		return ExprList.factory.addition(a, b);
	}
}
