/*
 * Wraps one inner expression as a bracketed group. Value, layout, expansion and substitution pass
 * straight through to inner, and drawing adds a red box around inner's bounds. The no-argument
 * constructor leaves inner null, so setChild must run before any other call.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.IntPair;
import com.book.core.Position;

public class BracesExpr extends Expr {

	Expr inner;

	public BracesExpr() {}

	@Override
	public double value() {
		return inner.value();
	}

	@Override
	public Expr child(int i) {
		// The index is ignored because there is exactly one child.
		return inner;
	}

	@Override
	protected Expr resolve(Expr fromField, ExprEntry entry) {
		Expr expr = inner.resolve(fromField, entry);
		// A non-null resolved result is wrapped in fresh braces, and a null result is passed on as
		// null.
		return expr != null ? Expr.factory.braces(expr) : expr;
	}

	@Override
	public Expr substituteIn(IntPair range, Expr replacement) {
		// The inner result comes back unwrapped, so the braces are not part of what is returned.
		return inner.substituteIn(range, replacement);
	}

	@Override
	public void setChild(int i, Expr on) {
		inner = on;
	}

	@Override
	public void draw(Renderer drawable) {
		inner.draw(drawable);
		// The box is drawn after inner so it sits on top, using the bounds copied from inner in
		// layout, and the colour is then reset to black.
		drawable.setRed();
		drawable.drawBox(this);
		drawable.setBlack();
	}

	@Override
	public void layout(Renderer drawable, Position p) {
		bounds.left = p.line;
		bounds.baseline = p.column;
		inner.layout(drawable, p);
		bounds.above = inner.bounds.above;
		bounds.below = inner.bounds.below;
		bounds.width = inner.bounds.width;
	}

	@Override
	public Expr replaceInPlace(ExpressionHolder holder) {
		// When the holder points at this node, the braces are taken out by pointing the holder at
		// inner instead.
		if (this == holder.expression)
			holder.expression = inner;
		return inner.replaceInPlace(holder);
	}

	@Override
	public Expr expand() {
		inner = inner.expand();
		return this;
	}

	@Override
	public Expr multiply(Expr expr) {
		inner = inner.multiply(expr);
		// This returns inner rather than this, so the product has no braces.
		return inner;
	}

	@Override
	public boolean matches(Expr expr) {
		return expr instanceof BracesExpr && inner.matches(((BracesExpr)expr).inner) ? true : inner.matches(expr);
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
		return factory.braces(inner.copy());
	}

	@Override
	public String toString() {
		return ".{" + inner.toString() + "}";
	}
}
