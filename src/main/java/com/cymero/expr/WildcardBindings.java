/*
 * Shared scratch state for recording pattern variables by kind. Each kind has one slot holding the
 * expression holder of its first variable, and mask has a bit per kind seen. usedSlots lists kinds
 * in first-seen order, so reset clears only those and collect returns holders in that order.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;
import com.c.a.expr.ExpressionHolder;
import com.c.a.expr.PatternVariable;

class WildcardBindings
{
	public PatternVariable firstWildcard;
	public ExpressionHolder [] slots;
	private int [] usedSlots;
	private int usedCount;
	public int mask;
	
	WildcardBindings()
	{
		// Kinds index these arrays and shift into the int mask, so they must be below 32.
		slots = new ExpressionHolder [32];
		usedSlots = new int [32];
		usedCount = 0;
		mask = 0;
	}
	
	// Records a pattern variable; a later variable of the same kind
	// shares the holder of the first one.
	
	ExpressionHolder bind(PatternVariable v)
	{
		ExpressionHolder prev = null;
		
		int vstate = v.getKind();
		mask |= 1 << vstate;
		
		if(slots[vstate] != null)
		{
			prev = slots[vstate];
			v.setBinding(prev);
		}
		else
		{
			slots[vstate] = v.getBinding2();
			usedSlots[usedCount++] = vstate;
		}
		
		if(v.isEllipsis() && firstWildcard == null)
			firstWildcard = v;
		
		return prev;	
	}	
	
	final Expr resolve(PatternVariable v)
	{
		int vstate = v.getKind();
		boolean used = (mask & (1 << vstate)) != 0;
		// Kinds absent from mask become plain symbols via toSymbol.
		return used ? v : v.toSymbol();
	}	
	
	public void reset()
	{
		mask = 0;
		for(int i = 0; i < usedCount; i++)
		{
			slots[usedSlots[i]] = null;
			usedSlots[i] = 0;
		}
		usedCount = 0;    	
		firstWildcard = null;
	}
	
	public ExpressionHolder [] collect(int mask)
	{
		ExpressionHolder [] result = new ExpressionHolder [usedCount];
		for(int i = 0; i < usedCount; i++)
			if((mask & (1 << usedSlots[i])) != 0)
				result[i] = slots[usedSlots[i]];		
		return result;
	}
	
	public ExpressionHolder getBound()
	{
		return slots[PatternVariable.KIND_STAR];
	}
}
