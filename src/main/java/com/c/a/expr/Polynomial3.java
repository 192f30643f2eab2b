/*
 * Collects a polynomial in one variable as a list of coefficient expressions indexed by exponent.
 * convertToPolynomial walks a left-nested sum, accepting constants, the variable, c*x, x^n and
 * c*x^n. Each accepted part goes through addTermAt, which pads missing slots with zero and adds
 * into its slot. The first Variable met is fixed in variable, and any other name raises an error.
 * toExpression and toString rebuild the polynomial from the highest exponent down, and trimDegree
 * removes trailing zero coefficients.
 */
package com.c.a.expr;

import java.util.ArrayList;

public class Polynomial3 {
	public Variable variable;
	/**
	 * Slot i holds the coefficient of variable^i; gaps hold the constant 0.
	 */
	private ArrayList terms = new ArrayList();
	protected ExprFactory builder = ExprFactory.getInstance();
	
	/**
	 * Zero coefficients and slot 0 are returned as they are; otherwise, e.g. coefficient 1 at i=2
	 * gives x^2, and 3 at i=1 gives 3*x.
	 */
	private Expr multiplyTerm(Expr t, int i) {
		if (!t.equalsValue(0.0) && i != 0) {
			if (t.equalsValue(1.0))
				if (i == 1)
					t = variable.copy();
				else
					t = builder.powerExpr(variable.copy(), builder.makeConstant(i));
			else
				if (i == 1)
					t = builder.product(t, variable.copy());
				else
					t = builder.product(t, builder.powerExpr(variable.copy(), builder.makeConstant(i)));
		}
		
		return t;
	}
	
	private boolean acceptVariable(Expr left) {
		// The first Variable seen becomes the polynomial's variable; later ones must match it.
		if (left instanceof Variable) {
			if (variable == null) {
				variable = (Variable)left;
				return true;
			}
			if (variable.matches(left))
				return true;
		}
		
		return false;
	}
	
	public int trimDegree() {
		// Scans down from the top, removing zero slots until a non-zero one is found. For [1, 0,
		// 0] it returns 0 and leaves one slot; all zeros empty the list and give -1.
		for (int i = terms.size() - 1; i >= 0; i--)
			if (!((Expr)terms.get(i)).equalsValue(0.0))
				return i;
			else
				terms.remove(i);
		
		return -1;
	}
	
	String convertToPolynomial(Expr n, boolean negate) {
		
		if (n instanceof AdditionNode2) {
			AdditionNode2 sum = (AdditionNode2)n;
			// Only a left-nested sum is accepted; a sum on the right side returns an error string
			// instead of throwing.
			if (sum.right instanceof AdditionNode2)
				return n.toString() + ": contains unstraightened subexpression";
			String error = convertToPolynomial(sum.left, false);
			if (error != null)
				return error;
			// The right operand is subtracted when n is a Subtraction.
			convertToPolynomial(sum.right, n instanceof Subtraction);
		} else if (n instanceof PowerExpression) {
			PowerExpression power = (PowerExpression)n;
			if (!power.right.isConstant())
				throw sneakyThrow(new Exception(power.toString() + ": exponent is not a constant"));
			if (!acceptVariable(power.left))
				throw sneakyThrow(new Exception(power.left.toString() + ": introduces new variable name"));
			double exponent = power.right.value();
			// Exponents such as -1 or 2.5 are rejected; 3.0 becomes slot 3.
			if (exponent < 0 || !Expr.isInteger(exponent))
				throw sneakyThrow(new Exception(power.right.toString() + ": exponent must be non-negative integer"));
		
			addTermAt(builder.makeConstant(1.0), (int)exponent, negate);
		} else if (n instanceof Product) {
			Product product = (Product)n;
			if (product.right instanceof PowerExpression) {
				PowerExpression power = (PowerExpression)product.right;
				if (!product.left.isStructurallyConstant())
					throw sneakyThrow(new Exception(n.toString() + ": coefficient must be constant"));
				if (!power.right.isConstant())
					throw sneakyThrow(new Exception(n.toString() + ": exponent must be constant"));
				if (!acceptVariable(power.left))
					throw sneakyThrow(new Exception(n.toString() + ": introduces new variable name"));
				double exponent = power.right.value();
				if (exponent < 0 || !Expr.isInteger(exponent))
					throw sneakyThrow(new Exception(product.toString() + " exponent must be non-negative integer"));
				
				addTermAt(product.left, (int)exponent, negate);
			} else if (product.left.isStructurallyConstant() && acceptVariable(product.right)) {
				addTermAt(product.left, 1, negate);
			} else
				throw sneakyThrow(new Exception(n.toString() + ": not in polynomial form"));
		} else if (n.isStructurallyConstant())
			addTermAt(n, 0, negate);
		else if (acceptVariable(n))
			addTermAt(builder.makeConstant(1.0), 1, negate);
		else
			throw sneakyThrow(new Exception(n.toString() + ": unacceptable for polynomial conversion"));
		
		return null;
	}

	public void addTermAt(Expr source, int i, boolean isNegative) {
		// Pads with zeros so that slot i exists, e.g. size 1 and i=3 grows the list to size 4.
		while (terms.size() - 1 < i)
			terms.add(builder.makeConstant(0.0));
		Expr expr = isNegative ? builder.negation(source) : source;
		
 		// Adds into the existing coefficient and simplifies through derive, so repeated terms such
 		// as 2x + 3x combine to 5 in slot 1.
 		terms.set(i, builder.addition((Expr)terms.get(i), expr).derive());
	}

	public Expr toExpression() {
		// An empty polynomial converts to the constant 0.
		if (terms.size() == 0)
			return builder.makeConstant(0.0);
		
		int index = terms.size() - 1;
		Expr t = (Expr)terms.get(index);
		Expr result = multiplyTerm(t, index);
		
		for (int i = terms.size() - 2; i >= 0; i--) {
			t = (Expr)terms.get(i);
			result = builder.addition(result, multiplyTerm(t, i)).derive();
		}
		
		return result;
	}
	
	public String toString() {
		String s = "";
		String sign = "";
		
		// sign starts empty for the leading term and becomes "+" after each step. A negative
		// coefficient blanks it because its own text carries the minus, so [1, 2, 3] prints as
		// 3x2+2x+1, with the exponent written without a caret.
		for (int i = terms.size() - 1; i >= 0; sign = "+", i--) {
		 	Expr t = (Expr)terms.get(i);

		 	// Non-constant coefficients are left out of the text.
		 	if (!t.isConstant())
		 		continue;

		 	if (t.value() < 0)
		 		sign = "";

		 	s += sign + t.toString();

		 	if (i > 0)
		 		s += variable.toString();

		 	if (i > 1)
		 		s += i;
	 	}
		
		// Returns "0" when nothing was printed.
		if (s.length() == 0)
			return "0";
		
		return s;
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
