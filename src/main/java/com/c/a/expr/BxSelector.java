/*
 * Tracks an Integral2 containing the target: the first match is kept, and a later match replaces
 * it only when it lies inside the current one. Test always returns false.
 */
package com.c.a.expr;

class BxSelector implements Comparator2 {

	private Expr target;
	public Integral2 selected;

	public BxSelector(Expr target) {
		this.target = target;
	}

	@Override
	public boolean test(Expr selection, Expr source) 
	{
		if ( ! (selection instanceof Integral2 && selection.containsSub(target))) 
			return false;
		
		if ( selected != null )
		{
			if ( selected.containsSub(selection))
				selected = (Integral2)selection;
		}
		else
			selected = (Integral2)selection;
		
		return false;
	}

}
