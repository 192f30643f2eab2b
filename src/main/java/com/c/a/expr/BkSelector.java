/*
 * Records in selected the last Equation passed to test that contains the target; test always
 * returns false.
 */
package com.c.a.expr;

class BkSelector implements Comparator2
{
	private Expr target;
	public Equation selected;

	public BkSelector(Expr source) 
	{
		target = source;
	}

	@Override
	public boolean test(Expr candidate, Expr source) 
	{
		if ( candidate instanceof Equation && candidate.containsSub( target ) ) 
			selected = (Equation)candidate;
		
		return false;
	}
}
