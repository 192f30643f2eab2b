/*
 * Models an absolute-value node drawn between two stick delimiters and rewrites it into simpler
 * forms. isNegative and isNonNegative call each other to prove a sign from constants, products,
 * negations, sums and even integer powers; false means "not proven", not "proven otherwise".
 * replace(this) expands the operand, then turns a pair from FractionTerm.asPair into
 * (a^2+b^2)^(1/2), folds a constant, or falls back to expand. derive strips an outer negation and
 * drops the bars only for proven non-negative real operands.
 */
package com.c.a.expr;

import com.cymero.expr.ExpressionPredicates;
import com.book.core.Pair;

class AbsoluteValue extends ExprTriple implements Derivable {
	
	public AbsoluteValue() {
		super();
		leftPart = new Delimiter(DelimiterType.stick);
		rightPart = new Delimiter(DelimiterType.stick);
	}

	/**
	 * A product is negative when exactly one factor is proven negative and the other proven
	 * non-negative, e.g. -3*x^2 gives true. Sums are not examined here, so a+b returns false.
	 */
	public static boolean isNegative(Expr e) {
		if (e.isConstant())
			return e.value() < 0;
		
		if (e instanceof MultiplicativeNode) {
			MultiplicativeNode m = (MultiplicativeNode)e;
			return (isNegative(m.left) && isNonNegative(m.right)) ||
				   (isNonNegative(m.left) && isNegative(m.right)); 
		}
		
		// -u counts as negative only when u is proven non-negative.
		return (e instanceof Negation) ? isNonNegative(((Negation)e).operand) : false;
	}

	public static boolean isNonNegative(Expr e) {
		if (e.isConstant())
			return e.value() >= 0;
		
		if (e instanceof PowerExpression) {
			PowerExpression power = (PowerExpression)e;
			if (power.right.isConstant()) {
				double exponent = power.right.value();
				// The base is ignored: x^2 and x^4 give true, while x^3, x^0.5 and a non-constant
				// exponent give false.
				return Expr.isInteger(exponent) ? (exponent % 2) == 0 : false;
			}
		}
		
		if (e instanceof MultiplicativeNode) {
			MultiplicativeNode m = (MultiplicativeNode)e;
			// Two negative factors also give a non-negative product, e.g. (-2)*(-5).
			return (isNonNegative(m.left) && isNonNegative(m.right)) || 
					(isNegative(m.left) && isNegative(m.right)); 				
		}
		
		if (e instanceof Negation)
			return isNegative(((Negation)e).operand);
		
		if (e instanceof AdditionNode) {
			AdditionNode sum = (AdditionNode)e;
			// A sum is proven non-negative only when both operands are, e.g. x^2 + 3.
			return isNonNegative(sum.left) && isNonNegative(sum.right);
		}
			
		return false;
	}

	@Override
	public double value() {
		// For ExprBase or ExprList2 operands the value is the container's size rather than a
		// numeric absolute value.
		return (operand instanceof ExprBase || operand instanceof ExprList2) ? ((ExprContainer)operand).getSize() : Math.abs(operand.value());
	}

	@Override
	public Expr replace(Expr e) {
		// Only a request aimed at this node simplifies it; the operand is expanded in place first.
		if (e == this) {
			operand = operand.expand();
			if (ExpressionPredicates.hasMatch(operand)) {
				Pair pair = FractionTerm.asPair(operand);
				
				// With a pair (a, b) the result is sqrt(a^2 + b^2), built as a power with exponent
				// 1/2; a null pair falls through to expand.
				if (pair != null) {
					Expr left = factory.powerExpr((Expr)pair.first, factory.makeConstant(2.0));
					Expr right = factory.powerExpr((Expr)pair.second, factory.makeConstant(2.0));

					return factory.powerExpr(factory.addition(left, right), factory.divide(factory.makeConstant(1.0), factory.makeConstant(2.0)));
				}
			} else if (operand.isConstant())
				return factory.makeConstant(Math.abs(operand.value()));
			
			return expand();
		}

		// A target elsewhere is pushed into the operand, and this node is kept.
		operand = operand.replace(e);
		
		return this;
	}

	@Override
	public Expr replaceRef(ExpressionHolder dr) {
		return defaults.visit(this, dr);
	}

	@Override
	public Expr replaceNode(ExpressionHolder dr) {
		return printer.visit(this, dr);
	}
	
	@Override
	public boolean isConstant() {
		return (operand instanceof ExprBase || operand instanceof ExprList2) ? ((ExprContainer)operand).hasDefault() : operand.isConstant();
	}

	@Override
	public Expr evaluate() {
		Expr arg = operand.evaluate();
		Expr ret = factory.absoluteValue(arg);
		
		// Calling replace with the node itself takes the self-simplification branch on the freshly
		// evaluated node.
		return ret.replace(ret);
	}

	@Override
	public Expr derive() {
		// |-u| is handled as |u|; the bars are dropped only when the operand is real and is
		// proven non-negative.
		if (operand instanceof Negation || operand instanceof NegationOp)
	  		return factory.absoluteValue(operand.child(0)).derive();
	  	else
	  		return (operand.isReal() && isNonNegative(operand)) ? operand : this;
	}

	@Override
	public Expr expand() {
		Expr ret = this;
		
		// The operand is expanded and stored before dispatch, so both visitors see the expanded
		// form.
		operand = operand.expand();
		if (operand instanceof TermVisitor)
			return ((TermVisitor)operand).visitPrefix(this);
		
		if (operand.isReal())
			return resolver.visitAbsoluteValue(this);
		
		return ret;
	}

	@Override
	public boolean isRational() {
		// Returns true for every operand.
		return true;
	}
}
