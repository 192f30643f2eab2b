/*
 * The left-th root of right, where left is the index and right is the radicand. Value,
 * integration, division and in-place replacement all go through the equivalent power
 * right^(1/left). Layout and draw produce a radical sign whose index is shown only when it is not
 * the constant 2.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

class RootExpr extends BinaryExpr {

	RootExpr()
	{
	}

	@Override
	public double value()
	{
		// For example, left 3 and right 8 give 8^(1/3) = 2.
		return Math.pow(right.value(), 1.0D / left.value());
	}

	@Override
	public Expr accept(Integral2 integral)
	{
		return factory.powerExpr(right, factory.fractionLayout(factory.makeConstant(1.0D), left)).accept(integral);
	}

	@Override
	public void draw(Renderer drawable)
	{
		// A constant index of 2 is not drawn, which gives the usual square-root sign.
		if (!left.isConstant() || left.value() != 2D)
			left.draw(drawable);
		right.draw(drawable);
		// Uses the bounds set by layout, so layout must run before drawing.
		drawable.drawLine(bounds.left, bounds.baseline - bounds.above / 2, bounds.left + left.bounds.width / 2, bounds.baseline);
		// The rising stroke runs from the middle of the index up to the radicand's top-left, and
		// the bar then spans the radicand's width.
		drawable.drawLine(bounds.left + left.bounds.width / 2, bounds.baseline, right.bounds.left, bounds.baseline - bounds.above);
		drawable.drawLine(right.bounds.left, bounds.baseline - bounds.above, right.bounds.left + right.bounds.width, bounds.baseline - bounds.above);
	}

	@Override
	public void layout(Renderer drawable, Position p) {
		bounds.left = p.line;
		bounds.baseline = p.column;
		int offset = p.offset;
		// The index is raised by half the offset and laid out at half size: offset 20 moves it up
		// 10 and gives it offset 10.
		p.column -= offset * 2 / 4;
		p.offset = offset * 2 / 4;
		left.layout(drawable, p);
		// The baseline and offset are restored, and the radicand starts halfway across the index
		// so that the radical's hook sits under it.
		p.column = bounds.baseline;
		p.line += left.bounds.width / 2;
		p.offset = offset;
		right.layout(drawable, p);
		// One extra unit above leaves room for the bar; when the index is visible, above grows to
		// cover the raised index as well.
		bounds.above = right.bounds.above + 1;
		if (!left.isConstant() || left.value() != 2D)
			bounds.above = Math.max(bounds.above, bounds.baseline - left.bounds.baseline + left.bounds.above);
		bounds.below = right.bounds.below;
		bounds.width = p.line - bounds.left;
	}

	@Override
	public boolean isConstant() {
		// In symbolic mode the root never reports itself constant, even with constant parts.
		return evalMode != EvalMode.symbolic && left.isConstant() && right.isConstant();
	}

	@Override
	public ExprKind kindOf(Expr expr) {
		return ExprKind.alg;
	}

	@Override
	public Expr replaceInPlace(ExpressionHolder holder) {
		// The superclass runs first, then a holder that points at this node is switched to the
		// power form, which is also returned.
		super.replaceInPlace(holder);
		PowerExpression power = factory.powerExpr(right, factory.fractionLayout(factory.makeConstant(1.0D), left));
		if (holder.expression == this)
			holder.expression = power;
		return power;
	}

	@Override
	public Expr divideBy(Expr expr) {
		return factory.powerExpr(right, factory.fractionLayout(factory.makeConstant(1.0D), left)).divideBy(expr);
	}

	@Override
	public boolean isRational() {
		return true;
	}

	@Override
	public Precedence precedence() {
		return Precedence.exponent;
	}

	@Override
	public ExprType kind() {
		return ExprType.expop;
	}

	@Override
	public Expr expandAll() {
		// Only the radicand is expanded; the index is left as it is.
		right = right.expandAll();
		return this;
	}

	@Override
	public String toString() {
		// An index of 2 prints the root sign, adding parentheses unless right is primary and not a
		// Tuple; any other index prints root(3,x) style.
		return left.equalsValue(2D) ? right.precedence() == Precedence.primary && !(right instanceof Tuple) ? "\u221A" + right.toString() : "\u221A(" + right.toString() + ")" : "root(" + left.toString() + "," + right.toString() + ")";
	}
}
