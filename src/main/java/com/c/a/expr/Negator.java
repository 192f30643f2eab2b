package com.c.a.expr;

class Negator implements Visitor4 
{
	@Override
	public Expr visitPre(Expr i) 
	{	
		Expr result;
		if ( i instanceof Fraction ) 
		{
			Fraction power = (Fraction)i;
			if ( power.left.isConstant() && power.left.value()==1.0)
			{
				result = Expr.factory.power(
							power.right,
							Expr.factory.number(-1.0)).expand();
			}
			else
			{
				result =  Expr.factory.multiply( 
							power.left, 
							Expr.factory.power(
								power.right, 
								Expr.factory.number(-1.0)))
						  .expand();
			}
		}
		else
			result = Expr.factory.fraction(
					Expr.factory.number(1.0),
					Expr.factory.power(i,Expr.factory.number(-1.0))
			).expand();
		
		return result;
	}

	@Override
	public Expr visitPost(Expr i) 
	{
		return i;
	}

}
