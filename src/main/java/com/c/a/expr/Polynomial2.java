/*
 * ArrayList of Double coefficients indexed by exponent, tied to a single Variable. fromExpression
 * parses a sum of constant, c*x, x^n and c*x^n terms, and addTerm accumulates coefficients at each
 * exponent. trimmedDegree, scale, shiftUp and subtract supply the steps of long division.
 * toExpression and toString render the result back out. An unstraightened sum is returned as a
 * message, while other parse errors are thrown as checked exceptions through sneakyThrow, so
 * callers catch Exception.
 */
package com.c.a.expr;

import java.util.ArrayList;

public class Polynomial2 extends ArrayList {

	public Polynomial2() {
	}

	/**
	 * Stays null until the first variable is registered. termOf and toString dereference it for
	 * any exponent above zero.
	 */
	Variable variable;
	
	ExprFactory factory = ExprFactory.getInstance();

	/**
	 * A zero coefficient gives the constant 0, and a coefficient of 1 drops the factor. For
	 * example, (-3, 2) builds -3 * variable^2.
	 */
	private Expr termOf(double value, int exponent) 
	{		
		if (value == 0)
			return factory.makeConstant(0.0);
		else if ( exponent == 0 )
			return factory.signedConstant(value);
		else if ( value == 1 ) 
			return exponent == 1 ? variable.copy() : factory.powerExpr(variable.copy(), factory.makeConstant(exponent));
		else if ( exponent == 1 )
			return factory.product(factory.signedConstant(value), variable.copy());
		else 
			return factory.product(factory.signedConstant(value), factory.powerExpr(variable.copy(), factory.makeConstant(exponent)));
	}

	/**
	 * Accepts only a Variable, and only when it is the first one seen or matches the stored one.
	 */
	private boolean registerVariable(Expr candidate) 
	{
		if ( candidate instanceof Variable )
		{
			if ( variable == null ) 
			{
				variable = (Variable)candidate;
				return true;
			}
			if (variable.matches(candidate))
				return true;
		}
		return false;
	}
	
	/**
	 * Removes trailing zero coefficients and returns the degree,
	 * or -1 if no coefficient remains.
	 */
	public int trimmedDegree() 
	{
		for ( int i=size()-1; i>=0; i-- ) 
		{
			if ( (Double)get(i) != 0 ) 
				return i;
			else
				remove(i);
		}
		return -1;
	}

	/**
	 * Alias of this, used by addTerm and by callers that compare sizes.
	 */
	ArrayList self = this;
	
	String fromExpression(Expr expr, boolean negate) 
	{
		// Recurses down the left of a left-leaning sum. For a Subtraction, the right term's
		// coefficient is negated, so 2*x - 3 adds 2 at exponent 1 and -3 at exponent 0.
		if ( expr instanceof AdditionNode2 ) 
		{
			AdditionNode2 node = (AdditionNode2)expr;
			if (node.right instanceof AdditionNode2 )
				return expr.toString()+": contains unstraightened subexpression";
			
			String error = fromExpression(node.left,false);
			if ( error != null )
				return error;
			
			fromExpression(node.right,expr instanceof Subtraction ? true : false);
		} 
		else if ( expr instanceof PowerExpression ) 
		{
			PowerExpression node = (PowerExpression)expr;
		
			// Exponents must be constant non-negative integers, so that the cast to int indexes a
			// coefficient.
			if ( ! node.right.isConstant() )
				throw sneakyThrow(new Exception(node.toString()+": exponent is not a constant"));
			
			if (! registerVariable(node.left))
				throw sneakyThrow(new Exception(node.left.toString()+": introduces new variable name"));

			double value = node.right.value();
			if ( value < 0 || ! Expr.isInteger(value))
				throw sneakyThrow(new Exception(node.right.toString()+": exponent must be non-negative integer"));
			
			addTerm( 1.0, (int)value, negate );
		}
		else if ( expr instanceof Product )
		{
			Product node = (Product)expr;
			
			// Handles c * x^n and c * x, where the coefficient must be constant.
			if ( node.right instanceof PowerExpression )
			{
				PowerExpression power = (PowerExpression)node.right;
				if ( ! node.left.isConstant() )
					throw sneakyThrow(new Exception(expr.toString()+": coefficient must be constant"));

				if ( ! power.right.isConstant() )
					throw sneakyThrow(new Exception(expr.toString()+": exponent must be constant"));
				
				if ( ! registerVariable(power.left))
					throw sneakyThrow(new Exception(expr.toString()+": introduces new variable name"));

				double value = power.right.value();
				if ( value < 0 || ! Expr.isInteger(value))
					throw sneakyThrow(new Exception(node.toString()+" exponent must be non-negative integer"));
				
				addTerm( node.left.value(), (int)value, negate );
			}
			else if ( node.left.isConstant() && registerVariable(node.right) )
			{
				addTerm( node.left.value(), 1, negate );
			}
			else 
				throw sneakyThrow(new Exception(expr.toString()+": not in polynomial form"));
		}
		else if ( expr.isConstant() )
		{	
			addTerm( expr.value(), 0, negate );
		}
		else if ( registerVariable(expr))
		{
			addTerm( 1.0, 1, negate );
		}
		else 
			throw sneakyThrow(new Exception(expr.toString()+": unacceptable for polynomial conversion"));
		
		return null;
	}

	public void scale(double value)
	{
		for ( int i=0; i<size(); i++)
			set(i,(Double)get(i)*value);
	}

	/**
	 * Pads with zeros up to the exponent, then adds. On an empty list, addTerm(5, 2, false) gives
	 * [0.0, 0.0, 5.0].
	 */
	public void addTerm(double value, int exponent, boolean negate) 
	{
		while ( self.size()-1 < exponent )
			self.add(0.0);
		
		double multiplicand = negate ? -value : value;
		
		self.set( exponent, (Double)self.get(exponent) + multiplicand );
	}

	/**
	 * Inserting zeros at index 0 multiplies by variable^amount.
	 */
	public void shiftUp(int amount) 
	{
		while ( amount-- > 0 )
			add(0,0.0);
	}

	/**
	 * Subtracts other polynomial as if polys were aligned
	 * and each of the same degree. Does not verify same
	 * variables or collect terms
	 */
	public void subtract(Polynomial2 other) 
	{
		// Pads both lists to equal length, so other grows too.
		while ( other.size() < size() )
			other.add(0.0);
		while ( size()  < other.size() )
			add(0.0);
		
		for ( int i=0; i<size(); i++)
			this.set( i, (Double)get(i) - (Double)other.get(i) );
	}

	/**
	 * Converts the polynomial to an expression
	 */
	public Expr toExpression() 
	{
		// Writes terms from the highest exponent down, skipping zero coefficients. A negative
		// coefficient becomes a subtraction of its absolute value, except for the leading term,
		// which keeps its sign.
		Expr result;
		
		if ( size() == 0 )
			result = factory.makeConstant(0.0);
		else
		{
			int exponent = size()-1;
			result = termOf( (Double)get(exponent), exponent);
			for ( int i=size()-2; i>= 0; i-- ) 
			{
				double value = (Double)get(i);
				if ( value > 0 )
				{
					result = factory.addition(result, termOf(value,i));
				}
				else if ( value < 0 )
				{
					result = factory.subtraction(result, termOf(-value,i));
				}
			}
		}
		
		return result;
	}

	/**
	 * Each nonzero term is its coefficient, then the variable if the exponent is above 0, then the
	 * exponent if above 1. [1.0, 0.0, 3.0] gives 3.0, the variable and 2, then +1.0. An all-zero
	 * list gives "0".
	 */
	public String toString() {
		String sep = "";
		String result = "";
		for (int i=size()-1; i>=0; i--) 
		{
			double value = (Double)get(i);
			if ( value != 0 ) 
			{
				result += (value < 0 ? "" : sep) + value;
				if ( i > 0 )
					result += variable.toString();
				if (i > 1)
					result += i;
				
			}
			sep = "+";
		}
		return result.length() == 0 ? "0" : result;
	}

	/**
	 * Throws a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked under erasure, so the original checked exception propagates
		// as is. The RuntimeException return type only lets callers write throw.
		throw (T)thrown;
	}

}
