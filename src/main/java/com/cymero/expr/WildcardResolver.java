package com.cymero.expr;

import com.c.a.expr.Expr;
import com.c.a.expr.PatternVariable;
import com.c.a.expr.TreeTransformer;

/**
 * On leaving each node, swaps pattern variables whose kind is not set in the shared mask for plain
 * symbols; other nodes pass through.
 */
class WildcardResolver implements TreeTransformer
{
	public WildcardBindings bindings;
	
	public WildcardResolver(WildcardBindings b)
	{
		bindings = b;
	}
	
	public Expr leave(Expr e)
	{
		if(e instanceof PatternVariable)
			return bindings.resolve((PatternVariable)e);
		
		return e;
	}	
	
	public Expr enter(Expr e)
	{
		return e;
	}
}
