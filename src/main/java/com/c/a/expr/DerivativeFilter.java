package com.c.a.expr;

/**
 * Selects brace nodes only; the second argument is not looked at.
 */
class DerivativeFilter implements Comparator2
{
/*

evaluate whether or not to rework expression

@return boolean value indicating a matching element*/

@Override
public boolean test(Expr lexpr, Expr rexpr)
{
	boolean result = lexpr instanceof BracesExpr;
	return result;
}

}
