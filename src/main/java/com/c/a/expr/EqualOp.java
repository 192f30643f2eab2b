/*
 * Equality test for RelationalExpr that gives 1 when both doubles are equal and 0 otherwise; a NaN
 * operand gives 0.
 */
package com.c.a.expr;

class EqualOp implements RelationOp {

	EqualOp()
	{
	}

	@Override
	public double evaluate(double d, double d1)
	{
		return d != d1 ? 0 : 1;
	}

	@Override
	public double evaluateRelation(RelationalExpr relationalexpr)
	{
		return relationalexpr.left.value() != relationalexpr.right.value() ? 0 : 1;
	}
}
