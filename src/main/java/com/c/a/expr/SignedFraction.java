package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

/**
 * Keeps an unsigned fraction with a separate sign flag. The sign label shows "-" only when
 * negative.
 */
public class SignedFraction extends Expr {

	boolean negative = false;
	FractionLayout fraction;
	LayoutWrapper signLabel;

	public SignedFraction(double numerator, double denominator) {
		// Both signs fold into one flag: -3/-4 becomes positive 3/4, and -3/4 becomes negative
		// 3/4.
		if (numerator < 0) {
			negative = true;
			numerator = -numerator;
		}
		if (denominator < 0) {
			negative = !negative;
			denominator = -denominator;
		}
		fraction = factory.createLayoutFraction(factory.createNumber(numerator), factory.createNumber(denominator));
		signLabel = negative ? factory.createLayout("-") : factory.createLayout("");
	}

	/**
	 * Takes the parts as given and starts with an empty label; reportErrorAt sets the text from
	 * negative.
	 */
	public SignedFraction(boolean negative, Numeric numerator, Numeric denominator) {
		fraction = factory.createLayoutFraction(numerator, denominator);
		this.negative = negative;
		signLabel = factory.createLayout("");
	}

	private Fraction toFraction() {
		// When both parts are at most 9, a plain Fraction is rebuilt from copies. Larger parts
		// copy the layout fraction instead.
		if (fraction.Numerator.value() <= 9.0D && fraction.Denominator.value() <= 9.0D)
			return factory.createFraction(fraction.Numerator.copy(), fraction.Denominator.copy());
		else
			return (Fraction)fraction.copy();
	}

	@Override
	public double value() {
		double numerator = fraction.Numerator.value();
		double denominator = fraction.Denominator.value();
		// A zero denominator gives signed infinity rather than NaN, even for 0/0.
		if (denominator == 0.0D)
			return negative ? (-1.0D / 0.0D) : (1.0D / 0.0D);
		else
			return (numerator / denominator) * sign();
	}

	SignedFraction add(SignedFraction sf) {
		// Whole numbers add directly and keep denominator 1: -2 + 5 gives positive 3 over 1.
		if (fraction.Denominator.value() == 1.0D && sf.fraction.Denominator.value() == 1.0D) {
			double d = fraction.Numerator.value() * sign();
			double d1 = sf.fraction.Numerator.value() * sf.sign() + d;
			return factory.createSignedFraction(d1 < 0.0D, (Numeric)factory.createNumber(Math.abs(d1)), (Numeric)factory.createNumber(1.0D));
		} else {
			// Cross-multiplied: 1/2 + (-1/3) gives 3 - 2 = 1 over 6.
			double d2 = fraction.Numerator.value() * sf.fraction.Denominator.value() * sign();
			double d3 = fraction.Denominator.value() * sf.fraction.Numerator.value() * sf.sign();
			double d4 = fraction.Denominator.value() * sf.fraction.Denominator.value();
			double d5 = d2 + d3;
			return makeFraction(d5 < 0.0D, Math.abs(d5), d4);
		}
	}

	SignedFraction makeFraction(boolean negative, double numerator, double denominator) {
		// Both parts are truncated to long only for the gcd. For example, 6/8 is reduced to 3/4.
		long divisor = gcd((long)numerator, (long)denominator);
		return factory.createSignedFraction(negative, (Numeric)factory.createNumber(numerator / (double)divisor), (Numeric)factory.createNumber(denominator / (double)divisor));
	}

	@Override
	public Expr child(int i) {
		return null;
	}

	@Override
	public void reportSpan(int x, int y) {
		bounds.left += x;
		bounds.baseline += y;
		signLabel.reportSpan(x, y);
		// A denominator of 1 lays out and draws only the numerator, here and in both report
		// methods.
		if (fraction.Denominator.value() == 1.0D)
			fraction.Numerator.reportSpan(x, y);
		else
			fraction.reportSpan(x, y);
	}

	@Override
	public void setChild(int i, Expr expr) {}

	@Override
	public void reportError(Renderer drawable) {
		signLabel.draw(drawable);
		if (fraction.Denominator.value() == 1.0D)
			fraction.Numerator.reportError(drawable);
		else
			fraction.reportError(drawable);
	}

	@Override
	public void reportErrorAt(Renderer drawable, Position p) {
		// The label text is refreshed from negative on every layout, since the second constructor
		// leaves it empty.
		if (negative)
			signLabel.setText("-");
		else
			signLabel.setText("");
		bounds.left = p.line;
		bounds.baseline = p.column;
		signLabel.layout(drawable, p);
		if (fraction.Denominator.value() == 1.0D) {
			fraction.Numerator.reportErrorAt(drawable, p);
			bounds.above = fraction.Numerator.bounds.above;
			bounds.below = fraction.Numerator.bounds.below;
		} else {
			fraction.reportErrorAt(drawable, p);
			bounds.above = fraction.bounds.above;
			bounds.below = fraction.bounds.below;
		}
		bounds.width = p.line - bounds.left;
	}

	SignedFraction subtract(SignedFraction sf) {
		if (fraction.Denominator.value() == 1.0D && sf.fraction.Denominator.value() == 1.0D) {
			// Whole numbers subtract directly: 2 - 5 gives negative 3 over 1.
			double d = fraction.Numerator.value() * sign() - sf.fraction.Numerator.value() * sf.sign();
			return factory.createSignedFraction(d < 0.0D, (Numeric)factory.createNumber(Math.abs(d)), (Numeric)factory.createNumber(1.0D));
		} else {
			double d2 = fraction.Numerator.value() * sf.fraction.Denominator.value() * sign();
			double d3 = fraction.Denominator.value() * sf.fraction.Numerator.value() * sf.sign();
			double d4 = fraction.Denominator.value() * sf.fraction.Denominator.value();
			double d5 = d2 - d3;
			return makeFraction(d5 < 0.0D, Math.abs(d5), d4);
		}
	}

	@Override
	public boolean isConstant() {
		return true;
	}

	SignedFraction times(SignedFraction sf) {
		// The result sign is the product of both signs: (-2/3)·(3/4) = -6/12, which reduces to
		// -1/2.
		double d = fraction.Numerator.value() * sf.fraction.Numerator.value() * sign() * sf.sign();
		double d1 = fraction.Denominator.value() * sf.fraction.Denominator.value();
		return makeFraction(d < 0.0D, Math.abs(d), d1);
	}

	@Override
	public Expr toExpr() {
		if (negative)
			return fraction.Denominator.value() == 1.0D ? factory.createNegation(fraction.Numerator.copy()) : factory.createNegation(toFraction());
		else
			return fraction.Denominator.value() == 1.0D ? fraction.Numerator.copy() : toFraction();
	}

	@Override
	public ExprKind kindOf(Expr expr) {
		return ExprKind.alg;
	}

	SignedFraction divide(SignedFraction sf) {
		// Multiplies by the reciprocal: (1/2)/(3/4) = 4/6, which reduces to 2/3.
		double d = fraction.Numerator.value() * sf.fraction.Denominator.value() * sign();
		double d1 = sf.sign() * d;
		double d2 = fraction.Denominator.value() * sf.fraction.Numerator.value();
		return makeFraction(d1 < 0.0D, Math.abs(d1), d2);
	}

	SignedFraction modulo(SignedFraction sf) {
		// A negative remainder is shifted up by the divisor, so the result is never negative and
		// is taken over 1. For example, -7 mod 3 gives -1, which becomes 2.
		double d = fraction.Numerator.value() * sf.fraction.Denominator.value() * sign() * sf.sign();
		double d1 = fraction.Denominator.value() * sf.fraction.Numerator.value();
		double d2 = d % d1;
		return makeFraction(false, d2 >= 0.0D ? d2 : d2 + d1, 1.0D);
	}

	SignedFraction negate() {
		return factory.createSignedFraction(!negative, (Numeric)fraction.Numerator.copy(), (Numeric)fraction.Denominator.copy());
	}

	@Override
	public boolean matches(Expr expr) {
		if (expr instanceof SignedFraction) {
			SignedFraction sf = (SignedFraction)expr;
			// Sign flags must be equal before the parts are compared.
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
		return 0;
	}

	@Override
	public Expr copy() {
		// Unlike negate, this passes the parts without calling copy().
		return Expr.factory.createSignedFraction(negative, (Numeric)fraction.Numerator, (Numeric)fraction.Denominator);
	}

	@Override
	public String toString() {
		return String.valueOf(signLabel.getText()) + fraction.toString();
	}

	int sign() {
		return negative ? -1 : 1;
	}

	public Expr sqrt() {
		// With a denominator of 1, only the numerator is used, and a non-integer root becomes
		// numerator^(1/2).
		if (fraction.Denominator.equalsValue(1.0D)) {
			double d = Math.sqrt(fraction.Numerator.value());
			if (isInteger(d))
				return factory.createRoot(factory.createNumber(d));
			else
				return factory.createPower(fraction.Numerator, factory.createFraction(factory.createNumber(1.0D), factory.createNumber(2.0D)));
		} else {
			double d1 = Math.sqrt(fraction.Numerator.value());
			double d2 = Math.sqrt(fraction.Denominator.value());
			// If both parts have integer roots, the ratio of the roots is used (4/9 gives 2 and
			// 3). Otherwise a single quotient number is used.
			if (isInteger(d1) && isInteger(d2))
				return factory.createRoot(factory.createRatio(d1, d2).toExpr());
			else
				return factory.createRoot(factory.createNumber(d1 / d2));
		}
	}
}
