package com.c.a.expr;

/**
 * Pre-order rule that multiplies sines, cosines, powers, and fractions with such a denominator by
 * a factor built from sub and a copy of sub. The post visit leaves nodes as they are.
 */
class SimplifyRule implements Visitor4
{
	@Override
	public Expr visitPre(Expr expr)
	{

		Expr result = expr;
		
		if(expr instanceof Fraction)
		{
			Fraction frac = (Fraction) expr;
			if(frac.right instanceof Sine)
			{
				// For a sine denominator, sub is child 0 minus child 1. For a cosine it is the
				// sum. For a power it is the base raised to the negated exponent.
				Expr sub = Expr.factory.difference(frac.right.child(0).copy(), frac.right.child(1).copy()).simplify();
				Expr interim = sub.copy();
				// The fraction cases return the product unsimplified, while the other cases
				// simplify it.
				result = Expr.factory.product(expr, Expr.factory.fraction(expr, sub, interim));
			}
			else if(frac.right instanceof Cosine)
			{
				Expr sub = Expr.factory.sum(frac.right.child(0).copy(), frac.right.child(1).copy()).simplify();
				Expr interim = sub.copy();
				result = Expr.factory.product(expr, Expr.factory.fraction(expr, sub, interim));
			}
			else if(frac.right instanceof PowerExpression)
			{
				PowerExpression pe = (PowerExpression) frac.right;
				Expr sub = Expr.factory.power(pe.left.copy(), Expr.factory.negation(pe.right.copy()).simplify()).simplify();
				Expr interim = sub.copy();
				result = Expr.factory.product(expr, Expr.factory.fraction(expr, sub, interim));
			}
		}
		else if(expr instanceof PowerExpression)
		{
			PowerExpression pe = (PowerExpression) expr;
			Expr sub = Expr.factory.power(pe.left.copy(), Expr.factory.negation(pe.right.copy()).simplify());
			Expr interim = sub.copy();
			result = Expr.factory.product(expr, Expr.factory.quotient(sub, interim)).simplify();			
		}
		else if(expr instanceof Sine)
		{
			Expr sub = Expr.factory.difference(expr.child(0).copy(), expr.child(1).copy()).simplify();
			Expr interim = sub.copy();
			result = Expr.factory.product(expr, Expr.factory.quotient(sub, interim)).simplify();
		}
		else if(expr instanceof Cosine)
		{
			Expr sub = Expr.factory.sum(expr.child(0).copy(), expr.child(1).copy()).simplify();
			Expr interim = sub.copy();
			result = Expr.factory.product(expr, Expr.factory.quotient(sub, interim)).simplify();
		}
		
		return result;
	}

	@Override
	public Expr visitPost(Expr expr)
	{
		return expr;
	}	
}
