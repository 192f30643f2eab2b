/*
 * Signed rational whose sign is kept in negative and whose numerator and denominator are the two
 * sides of a FractionLayout. The numeric constructor moves both signs into the flag, leaving the
 * parts as magnitudes. Arithmetic between two instances is done in doubles, and most results are
 * reduced by gcd in makeFraction. toExpr turns a value back into an ordinary expression. It draws
 * as a minus label followed by either the bare numerator, when the denominator is 1, or the full
 * fraction.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class SignedFraction extends Expr {

	/**
	 * The sign of the whole value, applied through sign(), which the arithmetic methods multiply
	 * into their results.
	 */
	boolean negative = false;
	FractionLayout fraction;
	LayoutWrapper signLabel;

	public SignedFraction(double numerator, double denominator) {
		// Each negative part flips the flag: -3 and -4 give positive 3/4, while 3 and -4 give
		// negative 3/4.
		if (numerator < 0) {
			negative = true;
			numerator = -numerator;
		}
		if (denominator < 0) {
			negative = !negative;
			denominator = -denominator;
		}
		fraction = factory.fractionLayout(factory.makeConstant(numerator), factory.makeConstant(denominator));
		// layout rewrites this label from negative anyway, so the two always agree once the
		// fraction has been laid out.
		signLabel = negative ? factory.wrapper("-") : factory.wrapper("");
	}

	/**
	 * Takes the parts as given and starts with an empty label; layout sets the text from
	 * negative.
	 */
	public SignedFraction(boolean negative, Numeric numerator, Numeric denominator) {
		fraction = factory.fractionLayout(numerator, denominator);
		this.negative = negative;
		signLabel = factory.wrapper("");
	}

	private Fraction plainFraction() {
		// When both parts are at most 9, they are rebuilt as a plain division of copies; larger
		// parts copy the whole fraction layout.
		if (fraction.left.value() <= 9.0D && fraction.right.value() <= 9.0D)
			return factory.divide(fraction.left.copy(), fraction.right.copy());
		else
			return (Fraction)fraction.copy();
	}

	@Override
	public double value() {
		double numerator = fraction.left.value();
		double denominator = fraction.right.value();
		// A zero denominator gives infinity with the sign of negative, without dividing.
		if (denominator == 0.0D)
			return negative ? (-1.0D / 0.0D) : (1.0D / 0.0D);
		else
			return (numerator / denominator) * sign();
	}

	SignedFraction add(SignedFraction sf) {
		// Whole numbers are added directly without reduction: 3 plus negative 5 gives -2, stored
		// as negative 2/1.
		if (fraction.right.value() == 1.0D && sf.fraction.right.value() == 1.0D) {
			double d = fraction.left.value() * sign();
			double d1 = sf.fraction.left.value() * sf.sign() + d;
			return factory.signedFraction(d1 < 0.0D, (Numeric)factory.makeConstant(Math.abs(d1)), (Numeric)factory.makeConstant(1.0D));
		} else {
			// The sum is formed by cross-multiplying: 1/2 plus negative 1/3 gives 3 - 2 = 1 over
			// 6, which is 1/6.
			double d2 = fraction.left.value() * sf.fraction.right.value() * sign();
			double d3 = fraction.right.value() * sf.fraction.left.value() * sf.sign();
			double d4 = fraction.right.value() * sf.fraction.right.value();
			double d5 = d2 + d3;
			return makeFraction(d5 < 0.0D, Math.abs(d5), d4);
		}
	}

	SignedFraction makeFraction(boolean negative, double numerator, double denominator) {
		// Both parts are truncated to long for gcd, then the doubles are divided by it, so 6 and 8
		// give 3/4.
		long divisor = gcd((long)numerator, (long)denominator);
		return factory.signedFraction(negative, (Numeric)factory.makeConstant(numerator / (double)divisor), (Numeric)factory.makeConstant(denominator / (double)divisor));
	}

	@Override
	public Expr child(int i) {
		return null;
	}

	@Override
	public void moveBy(int x, int y) {
		bounds.left += x;
		bounds.baseline += y;
		signLabel.moveBy(x, y);
		// With denominator 1 only the numerator is moved, matching what draw and layout place.
		if (fraction.right.value() == 1.0D)
			fraction.left.moveBy(x, y);
		else
			fraction.moveBy(x, y);
	}

	@Override
	public void setChild(int i, Expr expr) {}

	@Override
	public void draw(Renderer drawable) {
		signLabel.draw(drawable);
		if (fraction.right.value() == 1.0D)
			fraction.left.draw(drawable);
		else
			fraction.draw(drawable);
	}

	@Override
	public void layout(Renderer drawable, Position p) {
		// The label is reset on every layout so it follows negative, including after the second
		// constructor left it empty.
		if (negative)
			signLabel.setName("-");
		else
			signLabel.setName("");
		bounds.left = p.line;
		bounds.baseline = p.column;
		signLabel.layout(drawable, p);
		if (fraction.right.value() == 1.0D) {
			fraction.left.layout(drawable, p);
			bounds.above = fraction.left.bounds.above;
			bounds.below = fraction.left.bounds.below;
		} else {
			fraction.layout(drawable, p);
			bounds.above = fraction.bounds.above;
			bounds.below = fraction.bounds.below;
		}
		// The width is how far the label and the number advanced p.line.
		bounds.width = p.line - bounds.left;
	}

	SignedFraction subtract(SignedFraction sf) {
		if (fraction.right.value() == 1.0D && sf.fraction.right.value() == 1.0D) {
			// Whole numbers are subtracted directly: 2 minus 5 gives negative 3/1.
			double d = fraction.left.value() * sign() - sf.fraction.left.value() * sf.sign();
			return factory.signedFraction(d < 0.0D, (Numeric)factory.makeConstant(Math.abs(d)), (Numeric)factory.makeConstant(1.0D));
		} else {
			double d2 = fraction.left.value() * sf.fraction.right.value() * sign();
			double d3 = fraction.right.value() * sf.fraction.left.value() * sf.sign();
			double d4 = fraction.right.value() * sf.fraction.right.value();
			// For example, 1/2 minus 1/3 gives (3 - 2) / 6, which is 1/6.
			double d5 = d2 - d3;
			return makeFraction(d5 < 0.0D, Math.abs(d5), d4);
		}
	}

	@Override
	public boolean isConstant() {
		return true;
	}

	SignedFraction times(SignedFraction sf) {
		// Numerators are multiplied with both signs and denominators are multiplied: negative 2/3
		// times 3/4 gives 6/12, which reduces to negative 1/2.
		double d = fraction.left.value() * sf.fraction.left.value() * sign() * sf.sign();
		double d1 = fraction.right.value() * sf.fraction.right.value();
		return makeFraction(d < 0.0D, Math.abs(d), d1);
	}

	@Override
	public Expr toExpr() {
		// A negative value wraps the numerator, or plainFraction, in a negation; a denominator of
		// 1 yields the numerator alone.
		if (negative)
			return fraction.right.value() == 1.0D ? factory.negation(fraction.left.copy()) : factory.negation(plainFraction());
		else
			return fraction.right.value() == 1.0D ? fraction.left.copy() : plainFraction();
	}

	@Override
	public ExprKind kindOf(Expr expr) {
		return ExprKind.alg;
	}

	SignedFraction divide(SignedFraction sf) {
		// Division multiplies by the reciprocal: 1/2 divided by 3/4 gives 4/6, which reduces to
		// 2/3, and the sign is the product of both signs.
		double d = fraction.left.value() * sf.fraction.right.value() * sign();
		double d1 = sf.sign() * d;
		double d2 = fraction.right.value() * sf.fraction.left.value();
		return makeFraction(d1 < 0.0D, Math.abs(d1), d2);
	}

	SignedFraction modulo(SignedFraction sf) {
		double d = fraction.left.value() * sf.fraction.right.value() * sign() * sf.sign();
		double d1 = fraction.right.value() * sf.fraction.left.value();
		// Java's % keeps the dividend's sign, so a negative remainder gets d1 added: -7 mod 3
		// gives -1, then 2, over 1.
		double d2 = d % d1;
		return makeFraction(false, d2 >= 0.0D ? d2 : d2 + d1, 1.0D);
	}

	SignedFraction power(SignedFraction sf) {
		// A whole exponent stays exact, and a negative one flips the ratio: (-2/3)^-3 gives -27/8.
		// Any other exponent gives the double value over 1.
		double e = sf.value();
		if (!isInteger(e))
			return factory.signedFraction(Math.pow(value(), e), 1.0D);
		double n = Math.pow(fraction.left.value(), Math.abs(e));
		double d = Math.pow(fraction.right.value(), Math.abs(e));
		// The minus survives only for an odd magnitude exponent, so (-2/3)^2 gives 4/9.
		boolean neg = negative && Math.abs(e) % 2.0D == 1.0D;
		return e < 0.0D ? makeFraction(neg, d, n) : makeFraction(neg, n, d);
	}

	SignedFraction negate() {
		// The flag is flipped and the parts are copied, so the result shares no nodes with this
		// value.
		return factory.signedFraction(!negative, (Numeric)fraction.left.copy(), (Numeric)fraction.right.copy());
	}

	@Override
	public boolean matches(Expr expr) {
		if (expr instanceof SignedFraction) {
			SignedFraction sf = (SignedFraction)expr;
			// The signs must be equal, and then the two fraction layouts are compared.
			if (negative == sf.negative)
				return fraction.matches(sf.fraction);
		}
		return false;
	}

	@Override
	public Precedence precedence() {
		return Precedence.primary;
	}

	@Override
	public int childCount() {
		// With no children, and child returning null, tree walks do not reach the numerator and
		// denominator.
		return 0;
	}

	@Override
	public Expr copy() {
		// Like negate, this passes copies of the parts.
		return Expr.factory.signedFraction(negative, (Numeric)fraction.left.copy(), (Numeric)fraction.right.copy());
	}

	@Override
	public String toString() {
		return (negative ? "-" : "") + fraction.toString();
	}

	int sign() {
		// This is the multiplier applied to numerators throughout the arithmetic.
		return negative ? -1 : 1;
	}

	public Expr sqrt() {
		// For a whole value, sqrt of 9 gives the constant 3, while sqrt of 2 stays as 2^(1/2);
		// negative is not consulted.
		if (fraction.right.equalsValue(1.0D)) {
			double d = Math.sqrt(fraction.left.value());
			if (isInteger(d))
				return factory.makeConstant(d);
			else
				return factory.powerExpr(fraction.left, factory.divide(factory.makeConstant(1.0D), factory.makeConstant(2.0D)));
		} else {
			// When both roots are whole the result is exact, so 4/9 gives 2/3; otherwise it is the
			// double quotient of the roots.
			double d1 = Math.sqrt(fraction.left.value());
			double d2 = Math.sqrt(fraction.right.value());
			if (isInteger(d1) && isInteger(d2))
				return factory.signedFraction(d1, d2).toExpr();
			else
				return factory.makeConstant(d1 / d2);
		}
	}
}
