package com.cymero.expr;

import com.c.a.expr.Expr;
import com.c.a.expr.PatternVariable;
import com.c.a.expr.TreeTransformer;

/**
 * Tree walker that binds every pattern variable it meets, on leaving the node, and returns each
 * node unchanged.
 */
class WildcardRecorder implements TreeTransformer
{
	public WildcardBindings bindings;

	WildcardRecorder(WildcardBindings b)
	{
		bindings = b;
	}
	
	public Expr leave(Expr e)
	{
		if(e instanceof PatternVariable)
			bindings.bind((PatternVariable)e);
		
		return e;
	}	
	
	public Expr enter(Expr e)
	{
		return e;
	}
}
