/*
 * An Integral2 that stands for an already evaluated result. It is drawn with a stick delimiter and
 * without its variable, and exposes only the integrand and the optional limit as children. On
 * replace it substitutes the limit back into the integrand. IntegralBuilder.absorb builds one
 * around the integrated part when the source integral has a limit.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class Evaluation extends Integral2
{
	public Evaluation(Expr integrand, Expr variable)
	{
		super(integrand, variable);
		symbol = new Delimiter(DelimiterType.stick);
	}
	
	/**
	 * The children skip the variable: position 0 is the integrand, position 1 the limit, and any
	 * other position returns the node itself.
	 */
	@Override
	public Expr child(int pos)
	{
		Expr result = this;
		switch(pos)
		{
		case 0: result = integrand; break;
		case 1: result = limit; break;
		}
		
		return result;
	}
	
	@Override
	public int childCount() { return limit != null ? 2 : 1; }

	@Override
	public Expr replace(Expr expr)
	{
		Expr result = this;
		// With a limit, the limit's first child is cast to a composite function. Its function form
		// is replaced in the integrand by the limit's second child, its first child becomes the
		// variable, and the limit is dropped. The integrand is returned in both branches.
		if(expr == this)
		{
			if(limit != null)
			{
				CompositeFunction cf = ((CompositeFunction)limit.child(0));
				integrand = integrand.replaceSubtree(cf.asFunction(), limit.child(1));
				variable = cf.child(0);
				limit = null;
				result = integrand;
			}
			else
				result = integrand;
		}
		else
		{			
			integrand = integrand.replace(expr);
			variable = variable.replace(expr);
			if(limit != null)
				limit = (FunctionDefinition) limit.replace(expr);
		}
		
		return result;
	}
		
	@Override
	public void setChild(int pos, Expr expr)
	{
		switch(pos)
		{
		case 0: integrand = expr; break;
		// A value at position 1 that is not a FunctionDefinition is ignored.
		case 1: if(expr instanceof FunctionDefinition) { limit = (FunctionDefinition) expr; } break;
		}
	}
	
	@Override
	public void draw(Renderer g)
	{
		// Passing false leaves out the variable label and the variable.
		super.drawChildren(g,false);
	}

	@Override
	public void layout(Renderer g, Position flow)
	{
		super.layoutChildren(g, flow, false);
	}
	
	@Override
	public Integral2 copy2()
	{
		Integral2 ni =  Expr.factory.evaluation(integrand.copy(), variable.copy());
		if(limit != null)
			ni.limit = (FunctionDefinition) limit.copy();
		return ni;
	}

	/**
	 * The parameter shadows the field, so the new node wraps the given integrand while copying
	 * this node's variable and limit.
	 */
	public Evaluation copyEvaluationWith(Expr integrand)
	{
		Evaluation ni =  Expr.factory.evaluation(integrand.copy(), variable.copy());
		if(limit != null)
			ni.limit = (FunctionDefinition) limit.copy();
		
		return ni;
	}

	@Override
	public Integral2 copyWith(Expr integrand)
	{
		return copyEvaluationWith(integrand);
	}
	
	@Override
	public String toString()
	{
		String s = "|"+integrand.toString()+" \u0257";
		if(limit != null)
			s += "("+limit.toString()+")";
		else
		{
			if(variable.precedence().ordinal() < precedence().ordinal())
				s += "("+variable.toString()+")";
			else
				s += variable.toString();
		}
		return s;
	}

	@Override
	public boolean matches(Expr expr)
	{
		if(!(expr instanceof Evaluation))
			return false;
		return super.matches(expr);
	}
}
