package com.c.a.expr;

/**
 * Rule with neutral element 1 whose binary operation is division.
 */
class OneRule extends Rule {

	@Override
	Expr neutral() {
		return ExprList.factory.makeConstant(1.0);
	}

	@Override
	Expr unary(Expr e) {
		// Dividing 1 by the operand gives its reciprocal.
		return ExprList.factory.divide(ExprList.factory.makeConstant(1.0), e);
	}

	@Override
	Expr binary(Expr a, Expr b) {
		// The order matters: a is the dividend and b the divisor.
		return ExprList.factory.divide(a, b);
	}
}
