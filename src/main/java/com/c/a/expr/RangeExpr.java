/*
 * Pattern range written as Lower:Upper, where Upper names a constraint and Lower is normally a
 * pattern variable. buildConstraint turns Upper into a Matcher. value then gives 1 when the
 * expression bound to Lower satisfies that matcher, and 0 otherwise. Until buildConstraint runs,
 * the NothingMatcher set by the constructor is used, so it should be called once Upper is final.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class RangeExpr extends Expr {

	/**
	 * Separator drawn between the two sides.
	 */
	LayoutWrapper colon;
	public Expr Lower;
	public Matcher Constraint;
	public Expr Upper;

	public RangeExpr(Expr start, Expr end) {
		colon = factory.wrapper(":");
		Lower = start;
		Constraint = new NothingMatcher();
		Upper = end;
	}

	@Override
	public double value() {
		// value gives 0 when there is no constraint, when Lower is not a pattern variable, or when
		// nothing is bound yet.
		if (Constraint == null)
			return 0;
		if (!(Lower instanceof PatternVariable))
			return 0;
		Expr expr = ((PatternVariable)Lower).getBinding2().expression;
		if (expr == null)
			return 0;
		return Constraint.matches(expr) ? 1 : 0;
	}

	@Override
	public Expr child(int i) {
		// Any index other than 0 maps to Upper.
		return i == 0 ? Lower : Upper;
	}

	@Override
	public void setChild(int i, Expr e) {
	 	if (i == 0)
	 		Lower = e;
	 	else
	 		Upper = e;
	}

	@Override
	public void draw(Renderer drawable) {
	 	Lower.draw(drawable);
	 	colon.draw(drawable);
	 	Upper.draw(drawable);
	}

	@Override
	public void layout(Renderer drawable, Position p) {
	 	bounds.left = p.line;
	 	bounds.baseline = p.column;
	 	Lower.layout(drawable, p);
	 	colon.layout(drawable, p);
	 	Upper.layout(drawable, p);
	 	// The width is how far the three laid-out pieces advanced p.line.
	 	bounds.width = p.line - bounds.left;
	 	bounds.above = Math.max(Lower.bounds.above, Upper.bounds.above);
	 	bounds.below = Math.max(Lower.bounds.below, Upper.bounds.below);
	}

	@Override
	public boolean equalsValue(double d) {
		// This compares the match result, so equalsValue(1) holds only while the bound expression
		// satisfies the constraint.
		return value() == d;
	}

	@Override
	public boolean isConstant() {
		return true;
	}

	public void buildConstraint() {
		try {
			// Constraint is cleared first so that an Upper matching none of the cases below stays
			// null and triggers the exception.
			Constraint = null;
			// A variable name selects a matcher by exact text, so x:k gives a NumericMatcher, and
			// any name not listed becomes a ConstraintMatcher carrying that name.
			if (Upper instanceof Variable) {
				String name = Upper.toString();
				if (name.equals("k")) {
					Constraint = new NumericMatcher();
				} else if (name.equals("v")) {
					Constraint = new VariableMatcher();
				} else if (name.equals("i")) {
					Constraint = new ImaginaryMatcher();
				} else if (name.equals("f")) {
					Constraint = new FunctionMatcher();
				} else if (name.equals("d")) {
					Constraint = new DivisionMatcher();
				} else if (name.equals("s")) {
					Constraint = new AnyMatcher();
				} else if (name.equals("a")) {
					Constraint = new WildcardMatcher();
				} else {
					Constraint = new ConstraintMatcher(name);
				}
			} else if (Upper.isConstant()) {
				Constraint = new ConstantMatcher(Upper.value());
			} else if (Upper instanceof EulerConstant) {
				Constraint = new EulerMatcher();
			} else if (Upper instanceof PiConstant) {
				Constraint = new PiMatcher();
			} else if (Upper instanceof CompositeFunction) {
				CompositeFunction func = (CompositeFunction)Upper;
				// A function with one argument gives a matcher over its label and that argument, a
				// function with no arguments matches by label alone, and a function with more
				// arguments leaves Constraint null.
				if (func.childCount() == 1) {
					Constraint = new ParamConstraintMatcher(func.functionLabel(), func.child(0));
				} else if (((CompositeFunction)Upper).childCount() == 0) {
					Constraint = new ConstraintMatcher(func.functionLabel());
				}
			}
			// This error, and anything the matcher constructors throw, leaves through sneakyThrow
			// unchecked, so the method needs no throws clause.
			if (Constraint == null) throw new Exception("invalid constraint " + Upper.toString());
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public boolean matches(Expr e) {
		// Two ranges match when both sides match; Constraint takes no part in the comparison.
		if (e instanceof RangeExpr) {
			RangeExpr range = (RangeExpr)e;
			return Lower.matches(range.Lower) && Upper.matches(range.Upper);
		}
		return false;
	}

	@Override
	public Precedence precedence() {
		return Precedence.primary;
	}

	@Override
	public int childCount() {
		return 1;
	}

	@Override
	public Expr copy() {
		// Only the two sides are passed to the factory.
		return factory.rangeExpr(Lower.copy(), Upper.copy());
	}

	@Override
	public String toString() {
		return String.valueOf(Lower.toString()) + ":" + Upper.toString();
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable is rethrown unchanged;
		// the RuntimeException return type only lets callers write throw in front of the call.
		throw (T) thrown;
	}
}
