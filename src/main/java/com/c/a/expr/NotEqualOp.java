/*
 * Inequality test for RelationalExpr that gives 1 when the operands differ and 0 when they are
 * equal; a NaN operand gives 1.
 */
package com.c.a.expr;

class NotEqualOp implements RelationOp {

	NotEqualOp()
	{
	}

	@Override
	public double evaluate(double d, double d1)
	{
		return d == d1 ? 0 : 1;
	}

	@Override
	public double evaluateRelation(RelationalExpr relationalexpr)
	{
		return relationalexpr.left.value() != relationalexpr.right.value() ? 1 : 0;
	}
}
