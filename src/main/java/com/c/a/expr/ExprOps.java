package com.c.a.expr;

/**
 * Static helpers over Expr nodes.
 */
public class ExprOps 
{
	public static boolean isNonNegative(Expr expr)
	{
		return AbsoluteValue.isNonNegative(expr);
	}

	public static boolean isEvenInteger(Expr node) 
	{
		if ( ! node.isConstant() ) return false;
		double value = node.value();
		// Only constants qualify. 4.0 and -2.0 give true; 3.0 and 4.5 give false.
		return Expr.isInteger(value) && (value % 2.0) == 0 ;
	}

	public static boolean isProductOf(Expr candidate, Expr multiplier) 
	{
		// Both tests must pass: the candidate must be a Product and equivalent to multiplier.
		return candidate instanceof Product && candidate.isEquivalent(multiplier);
	}
	
	/**
	 * Only a MultiplicativeNode is unwrapped; any other node comes back unchanged.
	 */
	public static Expr unwrapProduct(Expr expr)
	{
		if ( expr instanceof MultiplicativeNode )
		{
			MultiplicativeNode product = (MultiplicativeNode)expr;
			return product.unwrap();
		}
		else 
			return expr;
	}
	
	public static Expr stripWrapper(Expr expr)
	{
		if ( expr instanceof MultiplicativeNode )
		{
			MultiplicativeNode product = (MultiplicativeNode)expr;
			return product.unwrap();
		}
		else 
			return expr;
	}

	/**
	 * A node with no children stands as its own first term.
	 */
	public static Expr firstTerm(Expr expr) 
	{
		if ( expr.childCount() > 0 ) 
			return expr.child(0);
		else 
			return expr;
	}

	/**
	 * Collapses any constant subtree into a single number node.
	 */
	public static Expr evaluateConstant(Expr expr) 
	{
		if ( expr.isConstant() )
			return ExprFactory.getInstance().signedConstant(expr.value());
		else 
			return expr;
	}

	public static Expr power(Expr e1, Expr e2) 
	{
		// The arithmetic runs on operand forms, and the result is turned back into an Expr.
		return e1.toOperand().power(e2.toOperand()).toExpr();
	}
	
	public static Expr add(Expr e1, Expr e2) 
	{
		return e1.toOperand().add(e2.toOperand()).toExpr();
	}
	
	public static Expr subtract(Expr e1, Expr e2) 
	{
		return e1.toOperand().subtract(e2.toOperand()).toExpr();
	}
	
	public static Expr multiply(Expr e1, Expr e2) 
	{
		return e1.toOperand().times(e2.toOperand()).toExpr();
	}
	
	public static Expr divide(Expr e1, Expr e2) 
	{
		return e1.toOperand().divide(e2.toOperand()).toExpr();
	}
	
	public static Expr applyTo(Expr denominator, Expr numerator) 
	{
		return denominator.divide(numerator);
	}

	public static Expr simplify(Expr source) 
	{
		return source.copy();	
	}

	/**
	 * Only an ExprVisitor visits arg. The function node itself is always returned.
	 */
	public static Expr applyUpdate(Expr function, Expr arg) 
	{
		if ( function instanceof ExprVisitor ) {
			ExprVisitor update = (ExprVisitor)function;
			update.visit(arg);
		}
		
		return function;
	}
	
	public static Expr substitute(Expr expr, Expr value) 
	{
		return expr.resolve(value, new ExprEntry());
	}

	public static Expr stripTrailing(Expr source) 
	{
		// The sign is dropped only when the node has more than one child.
		if ( 1 < source.childCount())
			return source.withSign(false);
		else
			return source;
	}

	/**
	 * Rebuilds integer-valued constants as a plain number node; a constant with value 6.0 becomes
	 * number 6.
	 */
	public static Expr normalizeInteger(Expr source) 
	{
		Expr result;
		if ( source.isConstant() )
		{
			double value = source.value();
			if ( Expr.isInteger(value))
				result = ExprFactory.getInstance().signedConstant(value);
			else
				result = source;
		}
		else
			result = source;
		
		return result;
	}

	public static Expr mod(Expr e1, Expr e2) 
	{
		return e1.toOperand().modulo(e2.toOperand()).toExpr();
	}

	/**
	 * True when divisor divides dividend exactly: whole numbers without remainder, a node by a
	 * matching node, or a Product through one of its factors, so 6 * x is divisible by 3 and by x.
	 */
	public static boolean isDivisible(Expr dividend, Expr divisor) 
	{
		if ( dividend.isNumber() && divisor.isNumber() )
		{
			double d = divisor.value();
			return d != 0.0 && Expr.isInteger(dividend.value()) && Expr.isInteger(d) && dividend.value() % d == 0.0;
		}
		if ( dividend.matches(divisor) )
			return true;
		if ( dividend instanceof Product )
			return isDivisible(dividend.child(0), divisor) || isDivisible(dividend.child(1), divisor);
		// x^5 is divisible by x^2, with numeric exponents and the larger on top
		if ( dividend instanceof PowerExpression && divisor instanceof PowerExpression && dividend.child(0).matches(divisor.child(0)) )
			return dividend.child(1).isNumber() && divisor.child(1).isNumber() && dividend.child(1).value() >= divisor.child(1).value();
		return false;
	}

	/**
	 * The exact quotient for a pair that isDivisible accepts: (6 * x) / 3 gives 2 * x, (6 * x) / 6
	 * gives x, and x / x gives 1.
	 */
	public static Expr quotient(Expr dividend, Expr divisor) 
	{
		ExprFactory factory = ExprFactory.getInstance();
		if ( dividend.isNumber() && divisor.isNumber() )
			return divide(dividend, divisor);
		if ( dividend.matches(divisor) )
			return factory.makeConstant(1.0);
		if ( dividend instanceof PowerExpression )
			return factory.powerExpr(dividend.child(0), factory.subtraction(dividend.child(1), divisor.child(1)).derive()).derive();
		if ( isDivisible(dividend.child(0), divisor) )
			return factory.product(quotient(dividend.child(0), divisor), dividend.child(1)).derive();
		else
			return factory.product(dividend.child(0), quotient(dividend.child(1), divisor)).derive();
	}

	/**
	 * -(-c) is c; any other node gets a negation around it.
	 */
	public static Expr negateValue(Expr expr) 
	{
		if ( expr instanceof Negation )
			return expr.child(0);
		else
			return ExprFactory.getInstance().negation(expr);
	}

	// Helpers that callers use and that had no counterpart here (add new ones just above this line)
}
