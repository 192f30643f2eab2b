/*
 * List of coefficient expressions indexed by exponent, filled by collectTerms from a left-nested
 * sum in one base. Each accepted term goes to setCoefficient, which pads missing exponents with
 * zero and adds to any coefficient already there. acceptsTerm fixes the base, a Variable or
 * TrigFunction, on first use. Terms that don't fit raise an exception, which is rethrown
 * unchecked.
 */
package com.c.a.expr;

import java.util.ArrayList;

public class Polynomial extends ArrayList  {

	Expr variable;	// the thing with powers

	private ArrayList terms;

	public Polynomial() {
		// terms is this list itself, so setCoefficient edits the polynomial directly.
		terms = this;

	}
	
	private boolean acceptsTerm(Expr term) {
		if (term instanceof Variable) {
			if (variable == null) {
				variable = term;
				return true;
			} else if (variable.matches(term)) 
				return true;
			else
				return false;	// only one base accepted in polynomial
		} 
		else if (term instanceof TrigFunction) {
			if (variable == null) {
				variable = term;
				return true;
			} else if (variable.matches(term)) 
				return true;
			else		// only one base accepted in polynomial
				return false;
		}
		else {
			// Other terms are refused, but a base is set anyway so that error messages printing it
			// have one.
			if (variable == null) {	// just default to undefined
				variable = Expr.factory.constant("undefined");
			} 
		}
		return false;
	}

	/** drops trailing zero coefficients; returns -1 when all are zero */
	public int lastNonZeroIndex() {
		// Mutates the list: [1,2,0,0] loses both trailing zeros and returns 1.
		for (int i=size()-1;i>=0;--i) {
			double value = ((Expr)get(i)).value();
			if (value != 0.0) return i;
			remove(i);
		}

		return -1;
	}
	
	/** search through additive terms to compute P for variable x */
	String collectTerms(Expr expr,boolean negative) {
		try {

			if (expr instanceof AdditionNode2) {
				AdditionNode2 node = (AdditionNode2) expr;
				// Sums must nest to the left, as (a+b)+c; a sum on the right is refused.
				if (node.right instanceof AdditionNode2)
					throw new Exception(expr.toString()+": contains unstraightened subexpression");
				
				// The left side is collected with negative false, and the right side is negated
				// when this node is a Subtraction: (3+x)-x^2 gives [3, 1, -1].
				collectTerms(node.left,false);
				collectTerms(node.right, expr instanceof Subtraction);
				return null;
			} else if (expr instanceof PowerExpression) {
				PowerExpression base = (PowerExpression) expr;
				if (!base.right.isConstant()) throw new Exception(base.toString()+": exponent is not a constant");
				if (!acceptsTerm(base.left)) throw new Exception(base.left.toString()+": does not match "+variable.toString());
				double exponent = base.right.value();
				if (exponent < 0 || !Expr.isInteger(exponent)) throw new Exception(base.right.toString()+": exponent must be non-negative integer");

				setCoefficient(Expr.factory.makeConstant(1.0),(int)exponent,negative);
				return null;
			} else if (expr instanceof Product) {
				Product product = (Product)expr;
				// A product is c*x^n with a constant c, or c*x meaning exponent 1.
				if (product.right instanceof PowerExpression) {
					PowerExpression base = (PowerExpression) product.right;

					if (!product.left.isConstant()) throw new Exception(expr.toString()+": coefficient must be constant");
					if (!base.right.isConstant()) throw new Exception(expr.toString()+": exponent must be constant");
					if (!acceptsTerm(base.left)) throw new Exception(expr.toString()+": does not match "+variable.toString());

					double exponent = base.right.value();
					if (exponent < 0 || !Expr.isInteger(exponent)) throw new Exception(product.toString()+" exponent must be non-negative integer");

					setCoefficient(product.left.copy(),(int)exponent,negative);
				} 
				else {
					if (!product.left.isConstant()) throw new Exception(expr.toString()+": not in polynomial form");
					if (!acceptsTerm(product.right)) throw new Exception(expr.toString()+": introduces new variable name");
					setCoefficient(product.left.copy(),1,negative);
				}
				return null;
			} else if (expr.isConstant()) {
				setCoefficient(expr.copy(),0,negative);
				return null;
			} else if (acceptsTerm(expr)) {
				setCoefficient(Expr.factory.makeConstant(1.0),1,negative);
				return null;
			}

			// Terms that are neither constant nor the base are rejected.
			throw new Exception(expr.toString()+": does not match "+variable.toString());
			} catch (Throwable e) {
				throw sneakyThrow(e);
			}
	}
	public void setCoefficient(Expr coefficient,int exponent,boolean negative) {
		
		// Padding: setting exponent 3 on an empty list first adds four zeros, then replaces index
		// 3.
		while ((terms.size()-1) < exponent) {
			terms.add(Expr.factory.makeConstant(0.0));
		}
		if (negative)
			coefficient = Expr.factory.negation(coefficient);
		
		// A zero slot is replaced; otherwise the new coefficient is added to the old one as an
		// addition node.
		if (((Expr)terms.get(exponent)).equalsValue(0.0)) {
			terms.set(exponent,coefficient);
		} else {
			terms.set(exponent,Expr.factory.addition((Expr)terms.get(exponent),coefficient));
		}
	}

	public String toString() {
		String s = "";
		String term = "";
		// Highest power comes first, with exponents above 1 written after the base: [3,0,2] in x
		// prints 2x2+3.
		for (int i=size()-1;i>=0;--i) {
			Expr expr = (Expr)get(i);
			if (!expr.equalsValue(0.0)) {
				s = s + term + expr.toString();
				if (i > 0) s = s + variable.toString();
				if (i > 1) s = s + i;
			}
			term = "+";
		}
		if (s.length() == 0)
			s = "0";
		return s;
	}

	/** rethrows any throwable unchanged without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
