/*
 * Binary node that pairs an expression (left) with the variable it is taken against (right). It is
 * laid out as a fraction whose numerator wraps a fixed symbol and whose denominator boxes the
 * right operand. Targeting the node itself rewrites it by the kind of left: bounded integrals
 * follow the rule noted inside, an Integral2 yields its integrand, and a one-variable composite
 * function becomes its primed function. Any other left goes to left.multiply(right). removeFrom
 * distributes the node over a sum on the left.
 */
package com.c.a.expr;

public class Antiderivative extends BinaryOp {
	
	public Antiderivative(Expr f ,Expr v)
	{
		left = f;
		right = v;
		operatorBox = factory.fractionLayout(factory.wrapper("\u0257"), factory.boxNode(right, "\u0257"));
	}
	public Expr accept(Integral2 node)
	{
		// Cancels against an Integral2 whose variable matches right, returning the left operand;
		// otherwise the node is kept.
		return node.variable.matches(right) ? left : this;
	}
	public Expr replace(Expr n)
	{
		if (this == n)
		{
			Expr r;
			if (left instanceof Integral)
			{
				var in = (Integral)left;
				// Both bounds constant gives 0. One varying bound gives the integrand at that
				// bound times antiderivative(bound, right), negated for the lower bound.
				if (in.lowerBound.isConstant())
				{
					if (in.upperBound.isConstant())
					{
						r = factory.makeConstant(0.0);
					}
					else
					{
						r = factory.product(in.integrand.replaceSubtree(in.variable, in.upperBound), factory.antiderivative(in.upperBound, right.copy()));
					}
				}
				else if (in.upperBound.isConstant())
				{
					r = (Expr)factory.negation(factory.product(in.integrand.replaceSubtree(in.variable, in.lowerBound), factory.antiderivative(in.lowerBound, right.copy())));
				}
				else
				{
					// Both bounds vary, so the integral is split at 0 into lower..0 and 0..upper,
					// each under its own antiderivative node.
					var i1 = factory.integral(in.lowerBound, factory.makeConstant(0.0), in.integrand.copy(), in.variable.copy());
					var i2 = factory.integral(factory.makeConstant(0.0), in.upperBound, in.integrand, in.variable.copy());
					r = factory.addition((Expr)factory.negation(factory.antiderivative(i1, right.copy())), (Expr)factory.antiderivative(i2, right.copy()));
				}
			}
			else if (left instanceof Integral2)
				r = ((Integral2)left).integrand;
			else if (left instanceof CompositeFunction)
			{
				var c = (CompositeFunction)left;
				if (c.childCount() == 1 && c.child(0) instanceof Variable)
					r = factory.compositeFunction(((CompositeFunction)left).asFunction().prime(), ((CompositeFunction)left).args);
				else
					r = this;
			}
			else
				r = left.multiply(right);
			return r;
		}
		return super.replace(n);
	}
	public Expr replaceRef(ExpressionHolder target)
	{
		return defaults.visit(this,target);
	}
	public Expr replaceNode(ExpressionHolder target)
	{
		return printer.visit(this, target);
	}
	public Antiderivative copy4()
	{
		return factory.antiderivative(left.copy(),right.copy());
	}
	public Expr removeFrom(Expr n)
	{
		Expr r;
		if ((n == this || n == null) && left instanceof AdditionNode2)
		{
			var a = (AdditionNode2)left;
			// Each summand gets its own antiderivative, then removeFrom on each new node, with
			// itself as target, repeats the split for nested sums.
			a.left = factory.antiderivative(a.left, right.copy());
			a.right = factory.antiderivative(a.right, right);
			a.left = a.left.removeFrom(a.left);
			a.right = a.right.removeFrom(a.right);
			r = a;
		}
		else
		{
			right = right.removeFrom(n);
			left = left.removeFrom(n);
			r = this;
		}
		return r;
	}
	public Expr copy()
	{
		return copy4();
	}
}
