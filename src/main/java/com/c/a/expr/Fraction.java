/*
 * Abstract binary division node: left is the numerator and right the denominator. Numeric results
 * give a signed infinity for a zero divisor, while evaluate in eval mode throws instead. Symbolic
 * methods fold, split or rewrite the fraction, many of them by changing left and right in place,
 * and accept integrates a set of fixed denominator shapes. The static mode is shared by every
 * Fraction: matches writes it and copy reads it, so the class a copy ends up with depends on the
 * last call to matches.
 */
package com.c.a.expr;

import com.book.core.Pair;

public abstract class Fraction extends MultiplicativeNode {

	Fraction() {
	}

	/**
	 * Gives the integral of 1/right with respect to a copy of the antiderivative's right operand,
	 * but only when right depends on that operand; otherwise null, so the caller falls back.
	 */
	private Expr differentiateExponential(Expr variable, Integral2 integral) {
		Expr result = null;
		if (left instanceof Antiderivative) {
			Antiderivative antiderivative = (Antiderivative) left;
			if (BinaryExpr.dependsOn(right, antiderivative.right)) {
				Expr exponent = factory.divide(factory.makeConstant(1), right);
				result = integral.create(exponent, antiderivative.right.copy());
			}

		}
		return result;
	}

	@Override
	public double value() {
		double prod = left.value();
		double quot = right.value();
		// The numerator's sign picks the infinity: -3/0 gives negative infinity, and 0/0 gives
		// positive infinity because 0 is not below zero.
		if (quot == 0) {
			if (prod < 0)
				return Double.NEGATIVE_INFINITY;
			else
				return Double.POSITIVE_INFINITY;
		} else
			return prod / quot;
	}

	/**
	 * Evaluating a division by zero is an error, where value() gives an infinity for plots.
	 */
	@Override
	public Expr evaluate() {
		// Throws only when all three hold: eval mode, a constant denominator, and that denominator
		// evaluating to 0.
		if (evalMode == EvalMode.eval && right.isConstant() && right.value() == 0)
			throw new ArithmeticException("division by zero");
		return super.evaluate();
	}

	@Override
	public double evaluateWith(double x, double y) {
		// Same zero rule as value, applied to raw doubles.
		if (y == 0)
			if (x < 0)
				return Double.NEGATIVE_INFINITY;
			else
				return Double.POSITIVE_INFINITY;
		else
			return x / y;
	}

	@Override
	public Expr accept(Integral2 integral2) {
		Expr product;

		// Constant numerator: each branch is a standard antiderivative, e.g. 3/x gives 3·ln|x| and
		// 3/(2x+1) gives 3·(1/2)·ln|2x+1|.
		if (left.isConstant()) {
			// C / x
			if (right.matches(integral2.variable)) {
				Expr logProduct = factory.product(left, factory.naturalLog(factory.absoluteValue(right)));
				product = logProduct.derive();
			}
			// C / a
			else if (right.isConstant())
				product = factory.divide(factory.product(left, integral2.variable.copy()), right).derive();
			// C / (a*x + b)
			else if (right instanceof AdditionNode2 && ((AdditionNode2) right).left instanceof Product
					&& ((((Product) ((AdditionNode2) right).left).left).isConstant())
					&& ((Product) ((AdditionNode2) right).left).right.matches(integral2.variable) &&
					((AdditionNode2) right).right.isConstant()) {
				NaturalLog ln = factory.naturalLog(factory.absoluteValue(right));
				Expr power2 = factory.product(factory
						.divide(factory.makeConstant(1), ((Product) ((AdditionNode2) right).left).left.copy())
						.derive(), ln).derive();
				product = factory.product(left, power2).derive();
			}
			// C / (x + b)
			else if (right instanceof AdditionNode2
					&& ((AdditionNode2) right).left.matches(integral2.variable)
					&& ((AdditionNode2) right).right.isConstant()) {
				// The variable must be the sum's left operand, so x+3 matches but 3+x does not.
				NaturalLog ln = factory.naturalLog(factory.absoluteValue(right));
				product = factory.product(left, ln).derive();
			}
			// C * f(x)^-1
			else
				product = factory.product(left, factory.powerExpr(right, factory.signedConstant(-1)).derive())
						.derive().accept(integral2);
		} else if (right.isConstant())
			product = factory.product(factory.divide(factory.makeConstant(1), right),
					left.accept(integral2)).derive();
		else {
			if (left instanceof Antiderivative) {
				Expr exp = differentiateExponential(integral2.variable, integral2);
				if (exp != null)
					return exp;
			}
			// No rule applies, so the result is an integral of left·(1/right) built by
			// integral2.create over a copy of the variable.
			Expr inverse = factory.divide(factory.makeConstant(1), right).derive();
			product = integral2.create(factory.product(left, inverse).derive(), integral2.variable.copy());
		}
		return product;
	}

	@Override
	public Expr replace(Expr oldExpr) {
		if (oldExpr == this) {
			// Replacing this node itself uses the denominator's pair (p, q): the numerator is
			// multiplied by p minus q's fraction term when right is an AdditionNode, and by p plus
			// it otherwise, and the denominator becomes p²+q². Without a pair the node is
			// expanded.
			Pair toPair2 = FractionTerm.asPair(right);
			if (toPair2 != null) {
				Expr mult = (Expr) toPair2.first;
				Expr mult2 = (Expr) toPair2.second;
				Expr product = right instanceof AdditionNode ? factory.subtraction(mult, factory.fractionTerm(mult2))
						.derive() : factory.addition(mult, factory.fractionTerm(mult2)).derive();

				left = factory.product(left, product).derive();
				Expr sum = factory.addition(factory.powerExpr(mult.copy(), factory.makeConstant(2)),
						factory.powerExpr(mult2.copy(), factory.makeConstant(2))).derive();
				right = sum;
				return this;
			}
			return expand();
		}
		// Replacing some other node passes the request down to both operands.
		left = left.replace(oldExpr);
		right = right.replace(oldExpr);
		return this;
	}

	@Override
	public Expr combine(Expr lhead, Expr ltail) {
		// The receiver's own operands are ignored; copies of lhead and ltail go into a new node of
		// the same class.
		return cloneWith(lhead, ltail);
	}

	@Override
	public Expr replaceRef(ExpressionHolder renameVisitor) {
		return defaults.visit(this, renameVisitor);
	}

	@Override
	public Expr withSign(boolean lhs) {
		// Turns a/(b/c) into (a/b)·c: this node keeps a over b and is multiplied by the former
		// denominator's denominator.
		if (right instanceof Fraction) {
			Fraction fraction = (Fraction) right;
			right = fraction.left;
			Expr result = factory.product(this, fraction.right);
			// When lhs is true, the new product is asked to take the sign as well.
			return lhs ? result.withSign(lhs) : result;
		}
		return this;
	}

	@Deprecated
	public Fraction cloneWith(Expr left, Expr right) {
		Fraction result = null;
		try {
			// Reflection needs a no-argument constructor on the concrete class; the operator is
			// copied too.
			result = (Fraction) getClass().newInstance();
			result.op = (LayoutWrapper) op.copy();
		} catch (InstantiationException | IllegalAccessException e) {
		}
		result.left = left.copy();
		result.right = right.copy();
		return result;
	}

	@Override
	public Expr replaceNode(ExpressionHolder childRenameVisitor) {
		return printer.visit(this, childRenameVisitor);
	}

	@Override
	public boolean isEquivalent(Expr rhs) {
		// Equivalent when the fraction matches rhs, or when the numerator on its own is equivalent
		// to rhs.
		return matches(rhs) || left.isEquivalent(rhs);
	}

	@Override
	public Expr divide(Expr rhs) {
		// (x/y) divided by x/y gives 1, and divided by x gives 1/y; any other divisor is handed to
		// the numerator, which changes this node.
		if (matches(rhs))
			return factory.makeConstant(1);
		else if (left.matches(rhs))
			left = factory.makeConstant(1);
		else
			left = left.divide(rhs);
		return this;
	}

	@Override
	public Expr derive() {
		// A denominator of 1 yields the bare numerator; two constants with a nonzero divisor fold
		// into an exact ratio, and a zero divisor stays symbolic so evaluate can report it.
		if (right.equalsValue(1))
			return left;
		else if (left.isConstant() && right.isConstant() && !right.equalsValue(0))
			return left.toFraction().divide(right.toFraction()).toExpr();
		else
			return this;
	}

	@Override
	public Expr expand() {
		// The order of the checks matters: visitor operands go to the simplifier first, then lists
		// stay as they are, then equal operands give 1 (x/x becomes 1, but 0/0 does not), and
		// anything else goes to the resolver.
		if (left instanceof ExpressionVisitor)
			return simplifier.visitPre(this);
		if (right instanceof ExpressionVisitor)
			return simplifier.visitPost(this);
		if (left instanceof ExprList)
			return this;
		if (right instanceof ExprList)
			return this;
		if (left.matches(right) && !right.equalsValue(0))
			return factory.makeConstant(1);
		else
			return resolver.visitDivide(this);
	}

	// Quotient rule: (u'v - uv') / v^2
	@Override
	public Expr multiply(Expr rhs) {
		Expr mult1 = left;
		Expr mult2 = right;
		// Copies are transformed, so u and v stay intact for the cross products; v is copied again
		// for the square.
		Expr derived1 = mult1.copy().multiply(rhs);
		Expr derived2 = mult2.copy().multiply(rhs);
		Expr product = factory.product(derived1, mult2).derive();
		Expr product2 = factory.product(mult1, derived2).derive();
		Expr exponent2 = factory.powerExpr(mult2.copy(), factory.makeConstant(2)).derive();
		return factory.divide(factory.subtraction(product, product2).derive(), exponent2).derive();
	}

	// Quotient rule: (u'v - uv') / v^2
	@Override
	public Expr divideBy(Expr rhs) {
		Expr mult1 = left;
		Expr mult2 = right;
		// Built like multiply, with divideBy applied to copies of both operands.
		Expr derived1 = mult1.copy().divideBy(rhs);
		Expr derived2 = mult2.copy().divideBy(rhs);
		Expr product = factory.product(derived1, mult2).derive();
		Expr product2 = factory.product(mult1, derived2).derive();
		Expr exponent = factory.powerExpr(mult2.copy(), factory.makeConstant(2)).derive();
		return factory.divide(factory.subtraction(product, product2).derive(), exponent).derive();
	}

	@Override
	public boolean isRational() {
		return true;
	}

	/**
	 * A ratio of two numbers with a nonzero divisor, such as 1/2, is a number too, so sums fold it
	 * exactly: 1/2+3/4 gives 5/4.
	 */
	@Override
	public boolean isNumber() {
		return left.isNumber() && right.isNumber() && !right.equalsValue(0);
	}

	@Override
	protected SignedFraction toFraction() {
		// Both operands become exact fractions and are divided, so 1/2 over 3/4 stays exact.
		return left.toFraction().divide(right.toFraction());
	}

	@Override
	public Expr removeFrom(Expr rhs) {
		if (rhs == this || rhs == null) {
			// A sum numerator is split over the denominator, (a+b)/c becoming a/c + b/c, and each
			// new part is processed again; the first part gets a copy of the denominator so the
			// two parts share no node.
			if (left instanceof AdditionNode2 || left instanceof AdditiveOp) {
				BinaryExpr divisor = (BinaryExpr) left;
				divisor.left = factory.fractionLike(this, divisor.left, right.copy());
				divisor.right = factory.fractionLike(this, divisor.right, right);
				divisor.left = divisor.left.removeFrom(divisor.left);
				divisor.right = divisor.right.removeFrom(divisor.right);
				return divisor;
			}
			if (left instanceof FractionTerm || right instanceof FractionTerm)
				return super.removeFrom(rhs);
			return this;
		}
		// Removing some other node passes the request down to both operands.
		left = left.removeFrom(rhs);
		right = right.removeFrom(rhs);
		return this;
	}

	@Override
	public boolean matches(Expr rhs) {
		// As a side effect, the shared static mode is set from rhs's class, div for a
		// FractionLayout and frac for any other Fraction, even when the operands then fail to
		// match.
		if (rhs instanceof Fraction) {
			if (rhs instanceof FractionLayout)
				mode = DivisionStyle.div;
			else
				mode = DivisionStyle.frac;
			if (!left.matches(rhs.child(0)) || !right.matches(rhs.child(1)))
				return false;
			return true;
		}
		return false;
	}

	@Override
	public Expr getRightmost() {
		// Follows nested denominators to the end: a/(b/c) gives c.
		if (right instanceof Fraction)
			return ((BinaryExpr) right).getRightmost();
		else
			return right;
	}

	@Override
	public Precedence precedence() {
		return Precedence.multiplicative;
	}

	@Override
	public Expr inverted() {
		// Splits the fraction into a product of smaller parts: (a·b)/(c·d) gives (a/c)·(b/d),
		// (2·x)/4 folds to (1/2)·x, a/(c·d) gives (a/c)·(1/d), and a/b gives a·(1/b). The branches
		// that divide out a common factor change the operands of this node and return it.
		Expr result = this;
		if (left instanceof Product) {
			Product numerator = (Product) left;
			if (right instanceof Product) {
				if (left.isEquivalent(right))
					result = left.divide(right).expand();
				else {
					Product denominator = (Product) right;
					if (left.isEquivalent(denominator.right)) {
						left = left.divide(denominator.right).expand();
						right = right.divide(denominator.right).expand();
					} else if (left.isEquivalent(denominator.left)) {
						left = left.divide(denominator.left).expand();
						right = right.divide(denominator.left).expand();
					} else
						result = factory.product(factory.fractionLike(this, numerator.left, denominator.left),
								factory.fractionLike(this, numerator.right, denominator.right));
				}
			} else if (numerator.left.isConstant() && right.isConstant())
				result = factory.product(numerator.left.toFraction().divide(right.toFraction()).toExpr(), numerator.right);
			else if (left.isEquivalent(right))
				result = left.divide(right).expand();
			else
				result = factory.product(factory.fractionLike(this, numerator.left, right), numerator.right);
		} else if (right instanceof Product) {
			Product denominator = (Product) right;
			if (left.isEquivalent(denominator.right)) {
				left = left.divide(denominator.right);
				right = right.divide(denominator.right);
				result = derive();
			} else
				result = factory.product(factory.fractionLike(this, left, denominator.left),
						factory.fractionLike(this, factory.makeConstant(1), denominator.right));
		} else
			result = factory.product(left, factory.fractionLike(this, factory.makeConstant(1), right));
		return result;
	}

	@Override
	public Expr copy() {
		Expr result;
		// The shared mode decides the result's class: frac builds a division, div builds a
		// FractionLayout, and dup or anything else uses the superclass copy.
		switch (mode) {
		case dup:
			result = super.copy();
			break;
		case frac:
			result = factory.divide(left.copy(), right.copy());
			break;
		case div:
			result = factory.fractionLayout(left.copy(), right.copy());
			break;
		default:
			result = super.copy();
			break;
		}
		return result;
	}

	@Override
	public Expr expandAll() {
		left = left.expandAll();
		right = right.expandAll();
		return this;
	}

	/**
	 * One value shared by all instances: it starts as dup, is written by matches and is read by
	 * copy.
	 */
	public static DivisionStyle mode = DivisionStyle.dup;
}
