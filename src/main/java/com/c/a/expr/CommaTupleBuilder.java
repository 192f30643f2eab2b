/*
 * Builds a fresh Tuple from expressions handed in one at a time through setExpr and reports comma
 * precedence; the constructor's tuple is only stored.
 */
package com.c.a.expr;

/**
 * Collects the comma-separated items of a tuple.
 */
class CommaTupleBuilder implements ExprNode
{
	final Tuple tuple;

	Tuple result;

	CommaTupleBuilder(Tuple tuple)
	{
		this.tuple = tuple;
		result = new Tuple();
	}

	@Override
	public Expr getExpr() {
		return result;
	}

	@Override
	public Expr replaceChild(Expr child, int index) {
		return child.child(index);
	}

	@Override
	public void setExpr(Expr expr)
	{
		result.add(expr);
	}

	@Override
	public Precedence getPrecedence()
	{
		return Precedence.comma;
	}
}
