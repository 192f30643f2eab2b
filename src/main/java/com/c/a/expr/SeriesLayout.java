/*
 * Stacks second above first, centring each on the other, as SeriesExpr does when it puts the step
 * over the ellipsis. Its own box is kept in metrics, and moveBy shifts that box together with both
 * parts.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

class SeriesLayout implements Layoutable {

	Expr first;
	Expr second;
	BoundingBox metrics;

	public SeriesLayout(Expr first, Expr second) {
		super();
		this.first = first;
		this.second = second;
		metrics = new BoundingBox();
	}

	@Override
	public void moveBy(int x, int y) {
		metrics.left += x;
		metrics.baseline += y;
		first.moveBy(x, y);
		second.moveBy(x, y);
	}

	@Override
	public void draw(Renderer drawable) {
		first.draw(drawable);
		second.draw(drawable);
	}

	@Override
	public void layout(Renderer drawable, Position p) {
		metrics.left = p.line;
		metrics.baseline = p.column;
		first.layout(drawable, p);
		metrics.width = p.line - metrics.left;
		int offset = p.offset;
		// Second starts at the same left edge as first, at half the offset and raised by a quarter
		// of it.
		p.offset = p.offset * 2 / 4;
		p.line = metrics.left;
		p.column = metrics.baseline - offset / 4;
		second.layout(drawable, p);
		p.offset = offset;
		// The width is the wider of the two parts, and p is left at the right edge on the original
		// baseline.
		metrics.width = Math.max(metrics.width, p.line - metrics.left);
		p.line = metrics.left + metrics.width;
		p.column = metrics.baseline;
		int halfWidth = metrics.left + metrics.width / 2;
		// Both parts are centred on the midpoint: with left 0 and width 20, a part of width 8 at
		// left 0 moves to left 6.
		first.moveBy(halfWidth - first.bounds.width / 2 - first.bounds.left, 0);
		second.moveBy(halfWidth - second.bounds.width / 2 - second.bounds.left, 0);
		// The box reaches up to the top of second and down to the bottom of first.
		metrics.above = second.bounds.above + metrics.baseline - second.bounds.baseline;
		metrics.below = first.bounds.below;
	}

	@Override
	public BoundingBox getBounds() {
		return metrics;
	}
}
