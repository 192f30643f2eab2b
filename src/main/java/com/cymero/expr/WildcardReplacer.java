package com.cymero.expr;

import com.c.a.expr.CompositeFunction;
import com.c.a.expr.Expr;
import com.c.a.expr.PatternVariable;
import com.c.a.expr.RangeExpr;
import com.c.a.expr.TreeTransformer;

/**
 * Tree walker for the right side, predicate and subject. On entering a node, it binds each pattern
 * variable so it shares holders with same-kind variables already recorded. It also substitutes the
 * first recorded ellipsis for an ellipsis, and walks the arguments of composite upper bounds of
 * ranges.
 */
class WildcardReplacer implements TreeTransformer
{
	public WildcardBindings bindings;

	public WildcardReplacer(WildcardBindings b)
	{
		bindings = b;
	}

	public Expr leave(Expr e)
	{
		return e;
	}

	public Expr enter(Expr e)
	{
		if(e instanceof PatternVariable)
		{
			PatternVariable v = (PatternVariable)e;

			if(v.isEllipsis() && bindings.firstWildcard != null)
				e = bindings.firstWildcard;

			bindings.bind(v);
		}
		else if(e instanceof RangeExpr)
		{
			RangeExpr re = (RangeExpr)e;
			if(re.Upper instanceof CompositeFunction) 
			{
				CompositeFunction cf = (CompositeFunction)re.Upper;
				cf.args.transform(this);
			}
		}

		return e;
	}	
}
