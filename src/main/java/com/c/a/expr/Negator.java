/*
 * Tree transformer whose leave rewrites each node on the way out. A Fraction 1/d becomes d^-1, c/d
 * becomes c*d^-1, and any other node becomes 1/(node^-1). Each result is expanded, and enter
 * passes nodes through unchanged.
 */
package com.c.a.expr;

class Negator implements TreeTransformer 
{
	@Override
	public Expr leave(Expr i) 
	{	
		Expr result;
		if ( i instanceof Fraction ) 
		{
			Fraction power = (Fraction)i;
			if ( power.left.isConstant() && power.left.value()==1.0)
			{
				result = Expr.factory.powerExpr(
							power.right,
							Expr.factory.signedConstant(-1.0)).expand();
			}
			else
			{
				result =  Expr.factory.product( 
							power.left, 
							Expr.factory.powerExpr(
								power.right, 
								Expr.factory.signedConstant(-1.0)))
						  .expand();
			}
		}
		else
			result = Expr.factory.divide(
					Expr.factory.makeConstant(1.0),
					Expr.factory.powerExpr(i,Expr.factory.signedConstant(-1.0))
			).expand();
		
		return result;
	}

	@Override
	public Expr enter(Expr i) 
	{
		return i;
	}

}
