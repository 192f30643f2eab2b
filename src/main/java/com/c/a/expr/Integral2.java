/*
 * Models the integral of an integrand with respect to a variable, with an optional
 * FunctionDefinition limit as a third child. layoutChildren lays out the symbol, the integrand and
 * optionally the variable along the flow position, then layoutLimit places the limit underneath;
 * drawChildren draws them in the same order. replace tries to integrate: an integrand equal to the
 * variable becomes its square over two, and other integrands are asked through accept.
 * IntegralBuilder collects the result and wraps it in an Evaluation when a limit exists.
 * Subclasses override copy2 and copyWith to keep their own type.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class Integral2 extends Expr
{
	/**
	 * Text label drawn between the integrand and the variable.
	 */
	public LayoutWrapper variableLabel;
	Delimiter symbol;
	
	public Expr integrand;
	public Expr variable;
	/**
	 * Optional; childCount and child expose it as position 2 only when it is non-null.
	 */
	public FunctionDefinition limit;

	public Integral2(Expr integrand, Expr variable)
	{
		this.integrand = integrand;
		variableLabel = Expr.factory.wrapper("\u0257");
		symbol = new Delimiter(DelimiterType.integral);
		setVariable(variable);
	}
	
	public void setVariable(Expr variable)
	{
		this.variable = variable;
	}

	@Override public int childCount()	{ return limit != null ? 3 : 2;				}
	/**
	 * Any position other than 0, 1 or 2 returns the node itself.
	 */
	@Override public Expr child(int pos)		{ Expr result = this;
											  switch(pos)
											  {
											  case 0: result = integrand; break;
											  case 1: result = variable; break;
											  case 2: result = limit; break;
											  }
											  return result;							}
	@Override public boolean isConstant()		{ return false; 							}
	
	@Override	
	public Expr copy() { return copy2(); }

	@Override public Expr replaceRef(ExpressionHolder eh) { return defaults.visit(this,eh); }
	
	@Override
	public void moveBy(int ds, int de)
	{
		bounds.left += ds;
		bounds.baseline += de;
		symbol.moveBy(ds, de);
		integrand.moveBy(ds, de);
		variableLabel.moveBy(ds, de);
		variable.moveBy(ds, de);
		if(limit != null)
			limit.moveBy(ds, de);
	}

	@Override
	public void setChild(int pos, Expr expr)
	{
		switch(pos)
		{
		case 0: integrand = expr; break;
		case 1: variable = expr; break;
		// A value at position 2 that is not a FunctionDefinition is ignored.
		case 2: if(expr instanceof FunctionDefinition) { limit = (FunctionDefinition) expr; } break;
		}
	}
	
	@Override
	public void draw(Renderer g)
	{
		drawChildren(g, true);
	}

	@Override
	public void layout(Renderer g, Position flow)
	{
		layoutChildren(g, flow, true);
	}
	
	protected void layoutChildren(Renderer g, Position flow, boolean showVar0)
	{
		bounds.left = flow.line;
		bounds.baseline = flow.column;
		
		/* layout the integral symbol */
		symbol.layout(g, flow);
		integrand.layout(g, flow);
		bounds.above = Math.max(symbol.bounds.above, integrand.bounds.above);
		bounds.below = Math.max(symbol.bounds.below, integrand.bounds.below);
		
		if(showVar0)
		{
			variableLabel.layout(g, flow);
			variable.layout(g, flow);
			
			bounds.above = Math.max(bounds.above, Math.max(variableLabel.bounds.above, variable.bounds.above));
			bounds.below = Math.max(bounds.below, Math.max(variableLabel.bounds.below, variable.bounds.below));
		}		
		
		bounds.width = flow.line - bounds.left;
		// The symbol takes the integrand's bounds as its metrics, so this must follow
		// integrand.layout.
		symbol.metrics = integrand.bounds;	
		
		if(limit != null)
		{
			layoutLimit(g, flow);
		}
	}

	protected void drawChildren(Renderer g, boolean showVar0)
	{
		symbol.draw(g);
		integrand.draw(g);
		
		if(showVar0)
		{
			variableLabel.draw(g);
			variable.draw(g);
		}
		
		if(limit != null)
		{
			limit.draw(g);
		}
	}
	
	public Integral2 copy2()
	{
		Integral2 ni =  Expr.factory.integral2(integrand.copy(), variable.copy());
		if(limit != null)
			ni.limit = (FunctionDefinition) limit.copy();
		return ni;
	}

	/**
	 * The parameter shadows the field, so the copy integrates the given expression with this
	 * node's variable and limit.
	 */
	public Integral2 copyWith(Expr integrand)
	{
		Integral2 ni =  Expr.factory.integral2(integrand.copy(), variable.copy());
		if(limit != null)
			ni.limit = (FunctionDefinition) limit.copy();
		return ni;
	}
	
	public Integral2 create(Expr int0, Expr var0)
	{
		Integral2 ni =  Expr.factory.integral2(int0.copy(), var0.copy());
		if(limit != null)
			ni.limit = (FunctionDefinition) limit.copy();
		return ni;
	}
	
	@Override
	public Expr replace(Expr expr)
	{
		Expr result = this;
		if(expr == this)
		{
			// Any exception during integration leaves result as this node, so the integral stays
			// unevaluated.
			try
			{
				Expr inner = null;
				// For an integrand equal to the variable, x^2/2 is built directly. Other
				// integrands return either an antiderivative or an unevaluated integral from
				// accept, as NaturalLog does.
				if(integrand.matches(variable))
				{
					final Expr squared = Expr.factory.powerExpr(integrand, Expr.factory.makeConstant(2.0d));
					inner = Expr.factory.divide(squared, Expr.factory.makeConstant(2.0d));
				}
				else
					inner = integrand.accept(this);

				// The builder separates integral terms from other terms. absorb then combines them
				// and attaches this node's limit through an Evaluation.
				IntegralBuilder ib = new IntegralBuilder();					
				ib.add(inner, true);
				result = ib.absorb(this);
			}
			catch(Exception noAntiDerivativeExists) {}
		}
		else
		{
			integrand = integrand.replace(expr);
			variable = variable.replace(expr);
		}
		
		return result;
	}

	@Override public Precedence precedence() { return Precedence.primary; }
	@Override
	public Expr replaceNode(ExpressionHolder eh)
	{
		return printer.visit(this, eh);
	}

	/**
	 * Lays the limit out at three quarters of the current offset, starting at the integral's own
	 * origin, then restores the flow. It then shifts the limit below the integral: with below 4
	 * and limit above 6 it moves down by 11. Height and width grow to cover the limit, and
	 * flow.line moves to the end of the wider box. With offset 16 the limit uses 12.
	 */
	protected void layoutLimit(Renderer g, Position flow)
	{
		int savedOffset = flow.offset;
		int savedLine = flow.line;
		int savedColumn = flow.column;
		flow.offset = savedOffset * 3 / 4;
		flow.line = bounds.left;
		flow.column = bounds.baseline;
		limit.layout(g, flow);		
		flow.line = savedLine;
		flow.column = savedColumn;
		flow.offset = savedOffset;
		limit.moveBy(0, 1 + bounds.below + limit.bounds.above);
		bounds.below = Math.max(bounds.below, limit.bounds.baseline + limit.bounds.below - bounds.baseline);
		bounds.width = Math.max(bounds.width, limit.bounds.width);		
		flow.line = bounds.left + bounds.width;
	}
	
	@Override
	public Expr replaceInPlace(ExpressionHolder eh)
	{		
		// Only the limit's right side is handled here; the rest goes through the inherited
		// behaviour.
		if(limit != null)
			limit.right = limit.right.replaceInPlace(eh);
		return super.replaceInPlace(eh);
	}

	@Override
	public Expr removeFrom(Expr expr)
	{
		// Splits the integral of a sum. A copy of this node takes the left term, this node keeps
		// the right term, both become the sum's operands, and the sum is returned. Each side is
		// then split again, so an integral over (a+b)+c becomes three integrals.
		Expr replacement = this; // default case
		
		
		/* int (a + b) = int a + int b */
		if((expr == this || expr == null) && integrand instanceof AdditionNode2)
		{
			AdditionNode2 an = (AdditionNode2) integrand;
			replacement = an;
			Integral2 ni = copy2();
			ni.integrand = an.left;
			an.left = ni;
			this.integrand = an.right;
			an.right = this;
			an.left = an.left.removeFrom(an.left);
			an.right = an.right.removeFrom(an.right);
		}
		else
		{
			// Any other target is passed on to the variable and the integrand.
			variable = variable.removeFrom(expr);
			integrand = integrand.removeFrom(expr);
		}
		
		return replacement;
	}

	public void evaluate2()
	{
		// Replaces the limit's parameter function in the integrand by the limit's right side. It
		// then multiplies by the factory's antiderivative of that right side in the parameter,
		// takes the parameter as the new variable and drops the limit.
		if(limit != null)
		{
			integrand = this.integrand.replaceSubtree(limit.getParamList().asFunction().copy(), limit.right);
			integrand = Expr.factory.product(integrand, Expr.factory.antiderivative(limit.right.copy(), limit.getParamList().args.child(0)));
			variable = limit.getParamList().args.child(0).copy();
			limit = null;
		}
	}
	
	@Override
	public String toString()
	{
		String s = "\u222B"+integrand.toString()+" \u0257";
		if(limit != null)
			s += "("+limit.toString()+")";
		else
		{
			// With a limit, the limit is printed in place of the variable. A variable of lower
			// precedence than primary is bracketed.
			if(variable.precedence().ordinal() < precedence().ordinal())
				s += "("+variable.toString()+")";
			else
				s += variable.toString();
		}
		return s;
	}

	@Override
	public Expr expandAll()
	{
		integrand = integrand.expandAll();
		variable = variable.expandAll();
		// Uses the same precedence rule as toString, but wraps the variable node itself in
		// parentheses.
		if(variable.precedence().ordinal() < precedence().ordinal())
			variable = Expr.factory.parentheses(variable);
		if(limit != null)
			limit.right = limit.right.expandAll();
		
		return this;
	}
	
	@Override
	public boolean matches(Expr expr)
	{
		boolean result = false;
		if(expr instanceof Integral2)
		{
			Integral2 rop = (Integral2) expr;
			if(variable.matches(rop.variable) && integrand.matches(rop.integrand))
			{
				// Limits must either both be absent or both be present and matching.
				if(limit == null && rop.limit == null)
					result = true;
				else if(limit != null && rop.limit != null && limit.matches(rop.limit))
					result = true;
			}
		}
		return result;
	}
}
