package com.cymero.expr;

import com.c.a.expr.Expr;

// binary rules are all subclasses of Operator with an apply method
class CombineRule extends Operator {

	CombineRule(String name, Precedence p) {
		super(name, p);
	}

	@Override
	Expr apply(Expr op1, Expr op2) {
		// Builds a combine node from the two operands.
		return (MathParser.factory.combine(op1, op2));
	}

}
