package com.c.a.expr;

/**
 * Pre-order rule that multiplies sums, differences, powers, and fractions with such a denominator by
 * a factor built from sub and a copy of sub. The post visit leaves nodes as they are.
 */
class SimplifyRule implements TreeTransformer
{
	@Override
	public Expr leave(Expr expr)
	{

		Expr result = expr;
		
		if(expr instanceof Fraction)
		{
			Fraction frac = (Fraction) expr;
			if(frac.right instanceof AdditionNode)
			{
				// For a sum denominator, sub is child 0 minus child 1. For a difference it is the
				// sum. For a power it is the base raised to the negated exponent.
				Expr sub = Expr.factory.subtraction(frac.right.child(0).copy(), frac.right.child(1).copy()).derive();
				Expr interim = sub.copy();
				// The fraction cases return the product unsimplified, while the other cases
				// simplify it.
				result = Expr.factory.product(expr, Expr.factory.fractionLike(frac, sub, interim));
			}
			else if(frac.right instanceof Subtraction)
			{
				Expr sub = Expr.factory.addition(frac.right.child(0).copy(), frac.right.child(1).copy()).derive();
				Expr interim = sub.copy();
				result = Expr.factory.product(expr, Expr.factory.fractionLike(frac, sub, interim));
			}
			else if(frac.right instanceof PowerExpression)
			{
				PowerExpression pe = (PowerExpression) frac.right;
				Expr sub = Expr.factory.powerExpr(pe.left.copy(), Expr.factory.negation(pe.right.copy()).derive()).derive();
				Expr interim = sub.copy();
				result = Expr.factory.product(expr, Expr.factory.fractionLike(frac, sub, interim));
			}
		}
		else if(expr instanceof PowerExpression)
		{
			PowerExpression pe = (PowerExpression) expr;
			Expr sub = Expr.factory.powerExpr(pe.left.copy(), Expr.factory.negation(pe.right.copy()).derive());
			Expr interim = sub.copy();
			result = Expr.factory.product(expr, Expr.factory.divide(sub, interim)).derive();			
		}
		else if(expr instanceof AdditionNode)
		{
			Expr sub = Expr.factory.subtraction(expr.child(0).copy(), expr.child(1).copy()).derive();
			Expr interim = sub.copy();
			result = Expr.factory.product(expr, Expr.factory.divide(sub, interim)).derive();
		}
		else if(expr instanceof Subtraction)
		{
			Expr sub = Expr.factory.addition(expr.child(0).copy(), expr.child(1).copy()).derive();
			Expr interim = sub.copy();
			result = Expr.factory.product(expr, Expr.factory.divide(sub, interim)).derive();
		}
		
		return result;
	}

	@Override
	public Expr enter(Expr expr)
	{
		return expr;
	}	
}
