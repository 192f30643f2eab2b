/*
 * Represents a logarithm with base left and argument right, drawn as the operator, then a lowered
 * and smaller base, then the argument. Base 10 and the Euler constant use the library logs
 * directly, and other bases use change of base. multiply, divideBy and inverted all rewrite the
 * node as ln(right)/ln(left).
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

class Logarithm extends BinaryExpr
{
	@Override public double value()
	{
		if(left instanceof Numeric)
		{
			Numeric n = (Numeric) left;
			if(n.equalsValue(10.0d))
				return Math.log10(right.value());
			if(n instanceof EulerConstant)
				return Math.log(right.value());
		}
			
		// log(2,8) gives ln 8 / ln 2 = 3. A base of 1 divides by zero and gives an infinite or NaN
		// result.
		double a = left.value();
		double b = right.value();
		
		return Math.log(b)/Math.log(a);
	}
	
	@Override
	public Expr replace(Expr expr)
	{
		Expr result = this;
		if(expr == this)
		{
			// A natural-base logarithm becomes ln of the argument; any other base is handed to the
			// resolver through expand.
			if(left instanceof EulerConstant)
			{
				result = Expr.factory.naturalLog(right);
			}
			else
				result = expand();
		}
		else
		{			
			left = left.replace(expr);
			right = right.replace(expr);
		}
		
		return result;
	}

	@Override public Expr replaceRef(ExpressionHolder eh) { return defaults.visit(this,eh); }

	@Override
	public void draw(Renderer g)
	{
		op.draw(g);
		left.draw(g);
		right.draw(g);
	}
	
	@Override
	public void layout(Renderer g, Position flow)
	{
		bounds.left = flow.line;
		bounds.baseline = flow.column;
		
		op.layout(g,flow);
		// The base is pushed down by a quarter of the offset and laid out at three quarters of it,
		// then both values are restored for the argument. With offset 16, the base sits 4 lower at
		// offset 12.
		int offset = flow.offset;
		flow.column += 1*offset/4;
		flow.offset = (3*offset)/4;
		left.layout(g,flow);
		flow.offset = offset;
		flow.column = bounds.baseline;
		right.layout(g,flow);
		
		bounds.width = op.bounds.width + left.bounds.width + right.bounds.width;
		// Ascent and descent enclose all three boxes relative to bounds.baseline.
		bounds.above = (bounds.baseline - Math.min(op.bounds.baseline-op.bounds.above,Math.min(left.bounds.baseline-left.bounds.above, right.bounds.baseline-right.bounds.above)));
		bounds.below = Math.max(op.bounds.baseline+op.bounds.below,Math.max(left.bounds.baseline+left.bounds.below, right.bounds.baseline+right.bounds.below))-bounds.baseline;
	}
	
	@Override public Expr replaceNode(ExpressionHolder eh) { return printer.visit(this,eh); }	
	@Override public Precedence precedence() { return Precedence.primary; }
	@Override public boolean isConstant()
	{
		// In symbolic mode the node never counts as constant.
		return evalMode == EvalMode.symbolic ? false : super.isConstant();
	}
	
	@Override public ExprKind kindOf(Expr v) { return ExprKind.log; }
	
	@Override
	public String toString()
	{
		return "log("+left.toString()+","+right.toString()+")";
	}

	@Override
	public Expr expand()
	{
		return resolver.visitLog(this);
	}

	@Override
	public Expr multiply(Expr c)
	{
		Expr result = null;

		// If both sides are constant the result is 0. Otherwise the change-of-base form does the
		// work.
		if(left.isConstant() && right.isConstant())
		{
			result = Expr.factory.makeConstant(0.0);
		}
		else if (left instanceof EulerConstant)
		{
			result = Expr.factory.naturalLog(right).multiply(c);
		}
		else
		{
			result = Expr.factory.divide(Expr.factory.naturalLog(right), Expr.factory.naturalLog(left)).multiply(c);
		}
		return result;
	}

	@Override
	public Expr divideBy(Expr c)
	{
		Expr result = null;

		// Uses the same rewriting as multiply, ending in divideBy instead.
		if(left.isConstant() && right.isConstant())
		{
			result = Expr.factory.makeConstant(0.0);
		}
		else if (left instanceof EulerConstant)
		{
			result = Expr.factory.naturalLog(right).divideBy(c);
		}
		else
		{
			result = Expr.factory.divide(Expr.factory.naturalLog(right), Expr.factory.naturalLog(left)).divideBy(c);
		}
		return result;
	}

	@Override
	public Expr removeFrom(Expr expr)
	{
		BinaryExpr result = this;
		if(expr == this)
		{
			// For the node itself, log_a(p/q) becomes log_a p - log_a q with a copied base; other
			// arguments are left unchanged. For any other target only the argument is visited,
			// never the base.
			if(right instanceof Fraction)
			{
				Fraction op = (Fraction) right;
				result = Expr.factory.subtraction(Expr.factory.logarithm(left.copy(), op.left), Expr.factory.logarithm(left, op.right));
			}
		}
		else
			right = right.removeFrom(expr);
		
		return result;
	}

	
	@Override
	public Expr inverted()
	{
		Expr lob = Expr.factory.naturalLog(right);
		Expr roa = Expr.factory.naturalLog(left);
		return Expr.factory.divide(lob, roa);
	}
	
	@Override
	public Expr expandAll()
	{
		left = left.expandAll();
		right = right.expandAll();
				
		return this;
	}
}
