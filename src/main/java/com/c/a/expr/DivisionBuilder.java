/*
 * Checks that a Fraction's denominator is a product of single-variable polynomials and builds a
 * partial-fraction template for it. checkDivisor splits the denominator into factors and converts
 * each factor to a Polynomial3 kept in terms. It also sets division, so it must succeed before
 * toExpression is called. toExpression gives each factor of degree n a numerator with n unknown
 * constants named from 'A' onward. It sums these fractions and equates the sum with a copy of the
 * original fraction.
 */
package com.c.a.expr;

import java.util.ArrayList;

public class DivisionBuilder {

	ArrayList terms = new ArrayList();
	private Fraction division;

	/**
	 * Each side that is a polynomial or is not a Product becomes one term. A non-polynomial
	 * Product side is split further. The return value is always null.
	 */
	private String collectTerms(Product product) 
	{
		if ( product.left instanceof Product ) 
		{
			if ( isPolynomial(product.left)) 
				addTerm( product.left );
		    else 
				collectTerms( (Product)product.left );
		} 
		else 
			addTerm( product.left );

		if ( product.right instanceof Product ) 
		{
			if ( isPolynomial(product.right)) 
				addTerm( product.right );
			else 
				collectTerms( (Product)product.right );
		} 
		else 
			addTerm( product.right );
		
		return null;
	}

	/**
	 * A Product counts only with a constant left factor, and a power only as a Variable raised to
	 * a constant. Any other leaf must be a Variable or a constant, so 3*x^2 passes but x*x does
	 * not.
	 */
	private boolean isPolynomial(Expr node) 
	{
		boolean result = true;
		
		if ( node instanceof Negation )
			result = isPolynomial(((Negation)node).operand);
		
		else if ( node instanceof AdditionNode2 )
		{
			AdditionNode2 addition = (AdditionNode2)node;
			if ( ! isPolynomial(addition.left) || ! isPolynomial(addition.right) )
				result = false;
		}
		else if ( node instanceof Product )
		{
			Product product = (Product)node;
			if ( product.left.isConstant() && isPolynomial(product.right))
				result = true;
			else
				result = false;
		}
		else if ( node instanceof PowerExpression )
		{
			PowerExpression power = (PowerExpression)node;
			if ( power.left instanceof Variable && power.right.isConstant() )
				result = true;
			else
				result = false;
		}
		else if ( !(node instanceof Variable) && ! node.isConstant())
			result = false;
		
		return result;
	}

	/**
	 * A conversion error is thrown as a RuntimeException, which checkDivisor catches and returns
	 * as its message.
	 */
	private void addTerm( Expr term) 
	{
		Polynomial3 poly = new Polynomial3();
		String error = poly.convertToPolynomial( term, false );
		if ( error != null )
			throw new RuntimeException( error );
		terms.add(poly);
	}
	
	public Expr toExpression()
	{
		BinaryExpr result = null;
		// Letters continue across factors, so no two unknowns share a name.
		int variableNameNumber = (int)'A';
		for ( Object poly : terms )
		{
			Polynomial3 term = (Polynomial3)poly;
			
			int exponent = term.trimDegree();
			Expr divisor = null;
			int n = variableNameNumber;
			while (exponent > 0) 
			{
				Constant name = Expr.factory.constant("" + (char)n);
				n++;
				Expr nextTerm = null;
				// For factors x^2+1 and x-1, the first loop builds A*x + B and the second builds
				// C, giving (A*x+B)/(x^2+1) + C/(x-1).
				if ( exponent > 2 ) {
					nextTerm = Expr.factory.product(name, Expr.factory.powerExpr( term.variable.copy(), Expr.factory.makeConstant(exponent-1)));
				}
				else if ( exponent == 2 ) {
					nextTerm = Expr.factory.product(name, term.variable.copy());
				}
				else 
				{
					nextTerm = name;
				}
				
				if ( divisor != null )
					divisor = Expr.factory.addition(divisor,nextTerm);
				else
					divisor = nextTerm;
				
				exponent--;
			}
			variableNameNumber = n;
			
			BinaryExpr product = Expr.factory.divide( divisor, term.toExpression());
			if ( result != null)
				result = Expr.factory.addition(result,product);
			else
				result = product;
		}
		
		// The left side is a copy of the fraction that checkDivisor stored.
		Expr divider = division.copy();
		return Expr.factory.equation(divider, result);
		
	}

	/**
	 * Returns null on success or an error message. Terms accumulate across calls, because the list
	 * is never cleared.
	 */
	public String checkDivisor(Expr divExpr) 
	{
		if ( ! (divExpr instanceof Fraction )) 
			return "subject must be division";
		
		division = (Fraction)divExpr;
		
		try 
		{
			if ( division.right instanceof Product )
				collectTerms((Product)division.right);
			else if ( isPolynomial(division.right))
				addTerm( division.right );
			else 
				return "divisor must be product of polynomials";
		} 
		catch (Exception ex)
		{
			return ex.getMessage();
		}
		
		if ( terms.size() == 0 )
			return divExpr.toString()+": contains no terms";
		
		// The first factor's variable is the reference that all factors must match.
		Variable variable  = ((Polynomial3)terms.get(0)).variable;
		
		for ( Object poly : terms ) 
		{
			Polynomial3 factor = (Polynomial3)poly;
			
			if ( factor.variable == null)
					return "cannot identify variable";
			
			if ( ! factor.variable.matches(variable))
				return "too many variable names";
			
			// Rejects any factor whose trimmed degree is below one.
			if ( factor.trimDegree() < 1 )
				return "divisor contains negative exponent";
		}
		
		return null;
	}

}
