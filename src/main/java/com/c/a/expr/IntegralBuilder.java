/*
 * Accumulates the terms of an integration result in two running expressions. sum collects terms
 * that are still Integral2 nodes, product collects every other term, and sums are flattened
 * through visitTerms. absorb or build then joins the two into one expression, attaching the source
 * integral's limit to the product part.
 */
package com.c.a.expr;

public class IntegralBuilder
{
	public Expr sum;
	public Expr product;

	/**
	 * The first term seeds the accumulator and is negated when not positive. Later terms are added
	 * or subtracted, and each result goes through derive.
	 */
	private Expr combine(Expr expr, Expr term, boolean positive)
	{
		Expr result = null;
		if(expr == null)
		{
			result = positive ? term : Expr.factory.negation(term).derive();
		}
		else
		{
			if(positive)
				result = Expr.factory.addition(expr, term).derive();
			else
				result = Expr.factory.subtraction(expr, term).derive();
		}

		return result;
	}
	
	/**
	 * Works like absorb for Integral nodes, but wraps product in a new AbsIntegral with copies of
	 * the bounds, variable and limit. It returns null if nothing was added.
	 */
	public Expr build(Integral int0)
	{

		Expr integral = null;
		if(product != null)
		{
			AbsIntegral ni = Expr.factory.absIntegral(int0.lowerBound.copy(), int0.upperBound.copy(), product, int0.variable.copy());
			if(int0.limit != null)
				ni.limit = (FunctionDefinition) int0.limit.copy();
			
			integral = ni;
		}
		
		Expr result = null;		
		if(integral == null)
		{
			result = sum;
		}
		else
		{
			if(sum != null)
			{
				result = Expr.factory.addition(sum, integral).derive();
			}
			else {
				result = integral;
			}
		}
		
		return result;
	}
	
	public Expr absorb(Integral2 int0)
	{
		Expr result = null;
		if(product != null)
		{
			if(int0.limit != null)
			{
				final Evaluation ev = Expr.factory.evaluation(product, int0.variable.copy());
				ev.limit = (FunctionDefinition) int0.limit.copy();
				product = ev;
			}
		}
		
		// If only one accumulator is set it is returned alone; if both are null the result is
		// null.
		if(product == null)
			result = sum;
		else if(sum == null)
			result = product;
		else
			result = Expr.factory.addition(sum, product).derive();
		
		return result;
	}
	
	public Expr add(Expr term, boolean positive)
	{
		if(term instanceof AdditionNode2)
		{
			AdditionNode2 an2 = (AdditionNode2) term;
			// Addition nodes are handed to visitTerms rather than being stored whole; each term is
			// added with the node's sign.
			an2.visitTerms(this, positive);
		}
		else if(term instanceof Integral2)
		{
			sum = combine(sum, term, positive);
		}
		else {
			product = combine(product, term, positive);
		}
		
		// Returns the term unchanged, not the accumulated value.
		return term;
	}
}
