/*
 * Natural logarithm of a single operand, drawn as a prefix followed by the operand. accept
 * supplies the antiderivative to Integral2.replace, and removeFrom expands the node by the log
 * rules. multiply and divideBy rewrite logarithms of products and powers, then fall back to a
 * quotient built from the operand.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class NaturalLog extends PrefixOp
{

	NaturalLog()
	{
	}
	
	/**
	 * A negative operand gives NaN and zero gives negative infinity.
	 */
	@Override public double value()
	{
		return Math.log(operand.value());
	}

	/**
	 * ln of the integration variable integrates to x*ln x - x. Any other operand comes back as an
	 * unevaluated integral from copyWith, which IntegralBuilder files among its integral terms.
	 */
	@Override public Expr accept(Integral2 f)
	{
		if(operand.matches(f.variable))
		{
			final Expr product = Expr.factory.product(operand.copy(), this).derive();
			return Expr.factory.subtraction(product, operand.copy()).derive();
		}
		return f.copyWith(this);
	}
	
	@Override public Expr replaceRef(ExpressionHolder eh) { return defaults.visit(this,eh); }

	@Override
	public void draw(Renderer g)
	{
		prefix.draw(g);
		operand.draw(g);
	}
	
	@Override
	public void layout(Renderer g, Position flow)
	{
		bounds.left = flow.line;
		bounds.baseline = flow.column;
		
		prefix.layout(g,flow);
		int offset = flow.offset;
		flow.column += 1*offset/4;
		flow.offset = (3*offset)/4;
		// The operand is laid out at the original offset and at column bounds.baseline.
		flow.offset = offset;
		flow.column = bounds.baseline;
		operand.layout(g,flow);
		
		bounds.width = prefix.bounds.width + operand.bounds.width;
		// Ascent and descent enclose both boxes relative to bounds.baseline. If the prefix top is at y-10
		// and the operand top at y-14, the ascent is 14.
		bounds.above = (bounds.baseline - Math.min(prefix.bounds.baseline-prefix.bounds.above,operand.bounds.baseline-operand.bounds.above));
		bounds.below = Math.max(prefix.bounds.baseline+prefix.bounds.below,operand.bounds.baseline+operand.bounds.below)-bounds.baseline;
	}
	
	@Override public Expr replaceNode(ExpressionHolder eh) { return printer.visit(this,eh); }
	@Override public Precedence precedence() { return Precedence.primary; }
	@Override public boolean isConstant()
	{
		return evalMode == EvalMode.symbolic ? false : super.isConstant();
	}
	
	@Override public ExprKind kindOf(Expr v) { return ExprKind.log; }
	
	@Override
	public String toString()
	{
		return "ln("+operand.toString()+")";
	}

	@Override
	public Expr expand()
	{
		return resolver.visitLn(this);
	}

	@Override
	public Expr multiply(Expr c)
	{
		Expr result = null;

		// A constant operand gives 0. If the operand is a subset of c, ln(a*b) is split into ln a
		// + ln b, and ln(u^n) with n free of c becomes n*ln u; each is then handed to multiply
		// again. For ln(x^3) with c = x, that gives (3*ln x).multiply(x). Every other case returns
		// operand.multiply(c) over a copy of the operand, passed through derive.
		if(operand.isConstant())
		{
			result = Expr.factory.makeConstant(0.0);
		}
		else if(operand.isSubsetOf(c))
		{
			if(operand instanceof Product)
			{
				Product m = (Product) operand;
				result = Expr.factory.addition(Expr.factory.naturalLog(m.left), Expr.factory.naturalLog(m.right)).derive().multiply(c);					
			}
			else if(operand instanceof PowerExpression)
			{
				PowerExpression pe = (PowerExpression) operand;
				if(!pe.right.containsAny(c))
				{
					result = Expr.factory.product(pe.right, Expr.factory.naturalLog(pe.left)).derive().multiply(c);					
				}
				else
				{
					final Expr d = operand.copy();
					final Expr a = operand.multiply(c);
					result = Expr.factory.divide(a, d).derive();
				}
			}					
			else
			{
				final Expr d = operand.copy();
				final Expr a = operand.multiply(c);
				result = Expr.factory.divide(a, d).derive();
			}					

		}
		else
		{
			final Expr d = operand.copy();
			final Expr a = operand.multiply(c);
			result = Expr.factory.divide(a, d).derive();
		}

		return result;
	}

	@Override
	public Expr divideBy(Expr c)
	{
		Expr result = null;

		// Follows multiply but without the subset test, and the final quotient is not passed
		// through derive.
		if(operand.isConstant())
		{
			result = Expr.factory.makeConstant(0.0);
		}
		else if(operand instanceof Product)
		{
			Product m = (Product) operand;
			result = Expr.factory.addition(Expr.factory.naturalLog(m.left), Expr.factory.naturalLog(m.right)).derive().divideBy(c);					
		}
		else if(operand instanceof PowerExpression)
		{
			PowerExpression pe = (PowerExpression) operand;
			if(!pe.right.containsAny(c))
			{
				result = Expr.factory.product(pe.right, Expr.factory.naturalLog(pe.left)).derive().divideBy(c);					
			}
			else
			{
				final Expr d = operand.copy();
				final Expr a = operand.divideBy(c);
				final Expr b = Expr.factory.divide(a, d);
				result = b;
			}
		}					
		else
		{
			final Expr d = operand.copy();
			final Expr a = operand.divideBy(c);
			final Expr b = Expr.factory.divide(a, d);
			result = b;
		}			

		return result;
	}

	@Override
	public Expr removeFrom(Expr expr)
	{
		Expr result = this;
		if(expr == this)
		{
			// Only for this node itself, ln(a/b) becomes ln a - ln b, ln(a*b) ln a + ln b and
			// ln(a^n) n*ln a, unsimplified. Other operands leave the node unchanged.
			if(operand instanceof Fraction)
			{
				Fraction op = (Fraction) operand;
				result = Expr.factory.subtraction(Expr.factory.naturalLog(op.left), Expr.factory.naturalLog(op.right));
			}
			else if(operand instanceof Product)
			{
				Product op = (Product) operand;
				result = Expr.factory.addition(Expr.factory.naturalLog(op.left), Expr.factory.naturalLog(op.right));
			}
			else if(operand instanceof PowerExpression)
			{
				PowerExpression op = (PowerExpression) operand;
				result = Expr.factory.product(op.right, Expr.factory.naturalLog(op.left));
			}
		}
		else
			operand = operand.removeFrom(expr);
		
		return result;
	}
	
	@Override
	public Expr expandAll()
	{
		// Only the operand is expanded; the logarithm itself stays in place.
		operand = operand.expandAll();
		return this;
	}
}
