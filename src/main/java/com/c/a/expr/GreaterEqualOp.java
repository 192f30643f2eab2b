/*
 * Greater-or-equal test for RelationalExpr that gives 1 when the first operand is at least the
 * second; a NaN operand gives 0.
 */
package com.c.a.expr;

class GreaterEqualOp implements RelationOp {

	GreaterEqualOp()
	{
	}

	@Override
	public double evaluate(double d, double d1)
	{
		return d >= d1 ? 1 : 0;
	}

	@Override
	public double evaluateRelation(RelationalExpr relationalexpr)
	{
		return relationalexpr.left.value() >= relationalexpr.right.value() ? 1 : 0;
	}
}
