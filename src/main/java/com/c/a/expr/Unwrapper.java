/*
 * Strips braces and any nested parentheses from matched nodes, keeping the last result in a public
 * field.
 */
package com.c.a.expr;

class Unwrapper implements TreeTransformer
{
	public Expr	result;

	@Override
	public Expr leave(Expr acqrNode)
	{
		// Only brace nodes may reach here, which DerivativeFilter ensures.
		this.result = ((BracesExpr) acqrNode).inner;
		while (this.result != null && this.result instanceof Parentheses)
		{
			this.result = this.result.child(0);
		}

		return this.result;
	}

	@Override
	public Expr enter(Expr acqrNode)
	{
		return acqrNode;
	}
}
