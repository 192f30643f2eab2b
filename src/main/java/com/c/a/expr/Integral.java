/*
 * Definite integral that adds lower and upper bounds, and an optional limit definition, to the
 * integrand and variable of its Integral2 base. Children are indexed as lower bound, upper bound,
 * integrand and variable, then the limit, which counts only when present. Targeting the node
 * itself integrates the integrand and lets an IntegralBuilder absorb this node; any other target
 * is pushed into every child. Layout places the upper bound above and the lower bound below the
 * symbol, then snaps them to the combined top and bottom edges.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class Integral extends Integral2 {
	
	public Integral(Expr lb ,Expr ub ,Expr integrand2 ,Expr variable2)
	{
		super(integrand2, variable2);		
		lowerBound = lb;
		upperBound = ub;
	}
	public Expr child(int i)
	{
		switch (i)
		{
		case 0:
			return lowerBound;
		case 1:
			return upperBound;
		case 2:
			return integrand;
		case 3:
			return variable;
		case 4:
			return limit;
		}
		// Indices outside 0 to 4 return the node itself; index 4 returns null when no limit is
		// set.
		return this;
	}
	public Expr replace(Expr n)
	{
		if (n == this)
		{
			Expr e;
			try
			{
				// An integrand equal to the variable integrates directly to v^2/2; other
				// integrands replace themselves against this node, and any exception leaves the
				// integral unevaluated.
				if (integrand.matches(variable))
					e = factory.divide(factory.powerExpr(integrand, factory.makeConstant(2.0)), factory.makeConstant(2.0));
				else
					e = integrand.replace(this);
			}
			catch (Exception ex)
			{
				return this;
			}
			var r = new IntegralBuilder();
			r.add(e ,true);
			return r.absorb(this);
		}
		integrand = integrand.replace(n);
		variable = variable.replace(n);
		upperBound = upperBound.replace(n);
		lowerBound = lowerBound.replace(n);
		if (limit != null)
			limit = (FunctionDefinition)limit.replace(n);
		return this;
	}
	public Expr replaceRef(ExpressionHolder target)
	{
		return defaults.visit(this,target);
	}
	public void moveBy(int line ,int column)
	{
		super.moveBy(line ,column);
		upperBound.moveBy(line ,column);
		lowerBound.moveBy(line , column);
	}
	public void setChild(int i ,Expr e)
	{
		switch (i)
		{
		case 0:
			lowerBound = e;
			break;
		case 1:
			upperBound = e;
			break;
		case 2:
			integrand = e;
			break;
		case 3:
			variable = e;
			break;
		case 4:
			// Index 4 accepts only a FunctionDefinition; anything else is ignored.
			if (e instanceof FunctionDefinition)
				limit = (FunctionDefinition)e;
			break;
		}
	}
	public void draw(Renderer d)
	{
		drawChildren(d ,true);
	}
	public void layout(Renderer d ,Position pos)
	{
		layoutChildren(d, pos, true);
	}
	protected void layoutChildren(Renderer d ,Position pos ,boolean var)
	{
		bounds.left = pos.line;
		bounds.baseline = pos.column;
		symbol.layout(d ,pos);
		int offset = pos.offset;
	    // Bounds use half the offset: the upper one is raised and the lower one dropped by it,
	    // e.g. offset 10 gives 5 units up and down.
	    pos.offset /= 2;
	    pos.column -= pos.offset;
	    upperBound.layout(d ,pos);
	    pos.line = upperBound.bounds.left;
	    pos.column = bounds.baseline + pos.offset;
	    lowerBound.layout(d ,pos);
	    pos.column = bounds.baseline;
	    pos.offset = offset;
	    // The integrand starts after the wider of the two bounds.
	    pos.line = Math.max(upperBound.bounds.left + upperBound.bounds.width, lowerBound.bounds.left + lowerBound.bounds.width);
	    integrand.layout(d ,pos);
	    if (var)
	    {//variable integral
	    	variableLabel.layout(d ,pos);
	    	variable.layout(d ,pos);
	    }
		bounds.above = bounds.baseline - (upperBound.bounds.baseline - upperBound.bounds.above);
		bounds.below = lowerBound.bounds.baseline + lowerBound.bounds.below - bounds.baseline;
		bounds.above = Math.max(bounds.above ,integrand.bounds.above);
		bounds.below = Math.max(bounds.below ,integrand.bounds.below);
		symbol.bounds.above = bounds.above;
		symbol.bounds.below = bounds.below;
		symbol.metrics = integrand.bounds;
		bounds.width = pos.line - bounds.left;
		int d1 = bounds.baseline - bounds.above;
		int e1  = bounds.baseline + bounds.below;
		int ubx = upperBound.bounds.baseline - upperBound.bounds.above;
		int lbx = lowerBound.bounds.baseline + lowerBound.bounds.below;
		// Once the height is known, the upper bound's top is moved to the node's top and the lower
		// bound's bottom to the node's bottom.
		upperBound.moveBy(0 ,(d1 - ubx));
		lowerBound.moveBy(0 ,(e1 - lbx));
		if (limit != null)
			layoutLimit(d ,pos);
	}
	protected void drawChildren(Renderer d ,boolean var)
	{		
		symbol.draw(d);
		upperBound.draw(d);
		lowerBound.draw(d);
		integrand.draw(d);
		if (var)
		{
			variableLabel.draw(d);
	    	variable.draw(d);
		}
		if (limit != null)
			limit.draw(d);
	}
	public Expr replaceSubtree(Expr node ,Expr sub)
	{
		// Renaming the integration variable renames it inside the integrand too; other nodes go to
		// the base class.
		if (variable.matches(node))
		{
			integrand = integrand.replaceSubtree(node, sub);
			setVariable(sub);
		}
		else
			return super.replaceSubtree(node, sub);
		return this;
	}
	public Integral2 create(Expr e ,Expr var)
	{
		var me = factory.integral(lowerBound.copy(), upperBound.copy(), e.copy(), var.copy());
		if (limit != null)
			me.limit = (FunctionDefinition)limit.copy();
		return me;
	}
	public Expr replaceNode(ExpressionHolder target)
	{
		return printer.visit(this, target);
	}
	public Integral copy3()
	{
		var i = factory.integral(lowerBound.copy(), upperBound.copy(), integrand.copy(), variable.copy());
		if (limit != null)
			i.limit = (FunctionDefinition)limit.copy();
		return i;
	}
	public Expr multiply(Expr x)
	{
		// With both bounds constant, the range is split at x and the sum is wrapped in an
		// antiderivative on the variable. With one varying bound, the result is the integrand at
		// that bound times antiderivative(bound, x), negated through -1 for the lower bound. With
		// both bounds varying, the range is split at 0.
		if (lowerBound.isConstant())
		{
			if (upperBound.isConstant())
			{
				var i1 = factory.integral(lowerBound, x.copy(), integrand.copy(), variable.copy());
				var i2 = factory.integral(x.copy(), upperBound, integrand, variable.copy());
				return factory.antiderivative(factory.addition(i1 ,i2), variable.copy());
			}
			return factory.product(integrand.replaceSubtree(variable, upperBound), factory.antiderivative(upperBound, x.copy()));
		}
		if (upperBound.isConstant())
			return factory.product(factory.makeConstant(-1.0), factory.product(integrand.replaceSubtree(variable, lowerBound), factory.antiderivative(lowerBound, x.copy())));
		var i1 = factory.integral(lowerBound, factory.makeConstant(0.0), integrand.copy(), variable.copy());
		var i2 = factory.integral(factory.makeConstant(0.0), upperBound, integrand, variable.copy());
		return factory.antiderivative(factory.addition(i1 ,i2), variable.copy());
	}
	public void evaluate2()
	{
		// The limit's function argument is replaced by each bound in a copy of limit child 1,
		// giving the new bounds, and the function becomes the variable; e.g. body 2t with bounds 1
		// and 3 gives 2t at t=1 and t=3.
		if (limit != null)
		{//evaluate limit
			var f = (CompositeFunction)limit.child(0);
			lowerBound = limit.child(1).copy().replaceSubtree(f.child(0) ,lowerBound);
			upperBound = limit.child(1).copy().replaceSubtree(f.child(0) ,upperBound);
			variable = f.asFunction();
			limit = null;
		}
	}
	public boolean matches(Expr n)
	{
		boolean r = false;
		if (n instanceof Integral && super.matches(n))
		{
			var i = (Integral)n;
			if (lowerBound.matches(i.lowerBound) && upperBound.matches(i.upperBound))
				r = true;
		}
		return r;
	}
	public Integral2 copy2()
	{
		return copy3();
	}
	public Integral withIntegrand(Expr e)
	{
		var i = factory.integral(lowerBound.copy(), upperBound.copy(), e.copy(), variable.copy());
		if (limit != null)
			i.limit = (FunctionDefinition)limit.copy();
		return i;
	}
	public Integral2 copyWith(Expr e)
	{
		return withIntegrand(e);
	}
	public int childCount()
	{
		// Four children, plus the limit as a fifth when present, matching the indices of child and
		// setChild.
		int r = 4;
		if (limit != null)
			r = 5;
		return r;
	}
	public Expr expandAll()
	{
		lowerBound = lowerBound.expandAll();
		upperBound = upperBound.expandAll();
		return super.expandAll();
	}
	public String toString()
	{
		// The sign, bounds and integrand are joined by commas, followed by a marker and then
		// either the limit in parentheses or the variable.
		String s = "\u222B" + lowerBound.toString() + "," + upperBound.toString() + "," + integrand.toString() + " \u0257";
		if (limit != null)
			s += "(" + limit.toString() + ")";
		else if (variable.precedence().ordinal() < precedence().ordinal())
			s += "(" + variable.toString() + ")";
		else
			s += variable.toString();
		return s;
	}
	
	public Expr lowerBound;
	public Expr upperBound;
}
