package com.c.a.expr;

class ElementEvaluator implements ValueProvider
{
	final Parenthesized owner;
	
	/**
	 * source of values to reappraise.
	 */
	ValueProvider source;
	
	/**
	 * Reusable evaluation buffer.
	 */
	double[] buffer;
	
	/**
	 * The expression that is being re-evaluated.
	 */
	Expr element;
	
	/**
	 * Takes member i of the owner's init tuple as the expression to evaluate for each source
	 * value.
	 */
	ElementEvaluator(Parenthesized owner, int i)
	{
		this.owner = owner;
		source = ((ExprContainer)owner.body).getValues();
		buffer = new double[1];
		element = ((Tuple)owner.getInit()).getOperand(i);
	}
	
	@Override
	public double getLow(int i)
	{
		// The one-slot buffer is shared by every call, so overlapping calls on one instance
		// overwrite each other's input.
		buffer[0] = source.getLow(i);
		return owner.generator.evaluateWith(buffer, element);
	}
	
	@Override
	public double getHigh(int i)
	{
		return source.getLow(i);
	}
}
