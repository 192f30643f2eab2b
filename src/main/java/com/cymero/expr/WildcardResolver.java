package com.cymero.expr;

import com.c.a.expr.Expr;
import com.c.a.expr.PatternVariable;
import com.c.a.expr.Visitor4;

/**
 * Replaces wildcards of kinds outside the bindings' mask with symbols.
 */
class WildcardResolver implements Visitor4
{
	public WildcardBindings bindings;
	
	public WildcardResolver(WildcardBindings b)
	{
		bindings = b;
	}
	
	public Expr visitPre(Expr e)
	{
		if(e instanceof PatternVariable)
			return bindings.resolve((PatternVariable)e);
		
		return e;
	}	
	
	public Expr visitPost(Expr e)
	{
		return e;
	}
}
