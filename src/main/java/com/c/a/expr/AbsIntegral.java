/*
 * A definite integral variant drawn between stick delimiters instead of an integral sign, and
 * drawn without the variable label. When the target is the node itself and there is no limit, it
 * substitutes the bounds into the integrand and subtracts. When the target is the node itself and
 * a limit is set, it first rewrites the integrand and variable from the limit, then falls through
 * to pushing the same target into every child. Copies and integrand swaps build a fresh node
 * through the factory and carry a copy of any limit.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class AbsIntegral extends Integral {
	
	public AbsIntegral(Expr lb ,Expr ub ,Expr i ,Expr v)
	{
		super(lb, ub, i, v);
		symbol = new Delimiter(DelimiterType.stick);
	}
	
	public Expr replace(Expr n)
	{
		if (n == this)
		{
			//use relation between integration and differentiation
			if (limit == null)
			{
				// The integrand is copied once so the two substitutions work on separate trees;
				// e.g. integrand x*x with bounds 1 and 3 yields 3*3 - 1*1.
				var i1 = integrand.copy();
				var i2 = integrand;
				var u = i1.replaceSubtree(variable, upperBound);
				var l = i2.replaceSubtree(variable, lowerBound);
				return factory.subtraction(u, l);
			}
			else
			{//evaluate limit
				// Limit child 0 is cast to a composite function whose call is replaced in the
				// integrand by limit child 1; the function's first argument becomes the new
				// variable.
				var f = (CompositeFunction)limit.child(0);
				integrand = integrand.replaceSubtree(f.asFunction(), limit.child(1));
				variable = f.child(0);
				limit = null;
			}	
		}
		integrand = integrand.replace(n);
		upperBound = upperBound.replace(n);
		lowerBound = lowerBound.replace(n);
		variable = variable.replace(n);
		if (limit != null)
			limit = (FunctionDefinition)limit.replace(n);
		return this;
	}
	public void draw(Renderer d)
	{
		super.drawChildren(d,false);
	}
	public void layout(Renderer d ,Position pos)
	{
		super.layoutChildren(d, pos ,false);
	}
	public Integral copy3()
	{
		var i = factory.absIntegral(lowerBound.copy(), upperBound.copy(), integrand.copy(), variable.copy());
		if (limit != null)
			i.limit = (FunctionDefinition)limit.copy();
		return i;
	}
	public boolean matches(Expr n)
	{
		if (n instanceof AbsIntegral)
			return super.matches(n);
		return false;
	}
	public Integral withIntegrand(Expr e)
	{
		return withIntegrandAbs(e);
	}
	public AbsIntegral withIntegrandAbs(Expr e)
	{
		var i = factory.absIntegral(lowerBound.copy(), upperBound.copy(), e.copy(), variable.copy());
		if (limit != null)
			i.limit = (FunctionDefinition)limit.copy();
		return i;
	}
	public String toString()
	{
		String s = "|" + lowerBound.toString() + "," + upperBound.toString() + "," + integrand.toString() + " \u0257";
		if (limit != null)
			s += "(" + limit.toString() + ")";
		else if (variable.precedence().ordinal() < precedence().ordinal())
			s += "(" + variable.toString() + ")";
		else
			s += variable.toString();
		return s;
	}
}
