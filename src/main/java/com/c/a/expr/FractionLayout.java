/*
 * Lays out a numerator above and a denominator below a horizontal bar barOffset units above the
 * baseline, then centres the narrower part against the wider one. Children are laid out
 * repeatedly, each pass corrected from the bounds left by the previous one. Layout must run before
 * draw, which reads bounds and barOffset.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class FractionLayout extends Fraction {
	
	public void draw(Renderer d)
	{
		left.draw(d);
		right.draw(d);
		d.drawLine(bounds.left + 1, bounds.baseline - barOffset, bounds.left + bounds.width ,bounds.baseline - barOffset);
	}
	public void layout(Renderer d ,Position pos)
	{
		bounds.left = pos.line;
		bounds.baseline = pos.column;
		// The bar sits half the position offset, less 2, above the baseline; e.g. offset 12 puts
		// it 4 units up.
		barOffset = pos.offset / 2 - 2;
		pos.column = (bounds.baseline - barOffset - 2);
		left.layout(d ,pos);
		if (left.bounds.below > 0)
		{
			pos.line = bounds.left;
			// A numerator reaching below its baseline is laid out again, raised by that depth, so
			// its bottom clears the bar.
			pos.column -= left.bounds.below;
			left.layout(d ,pos);
		}
		pos.line = bounds.left;
		pos.column = bounds.baseline - barOffset + 2 + pos.offset;
		right.layout(d ,pos);
		//realign the denominator when its top edge is off the bar
		if (right.bounds.baseline - right.bounds.above != bounds.baseline - barOffset + 2)
		{
			pos.line = bounds.left;
			pos.column += (bounds.baseline - barOffset + 2 - (right.bounds.baseline - right.bounds.above));
			right.layout(d ,pos);
		}
		bounds.above = bounds.baseline - (left.bounds.baseline - left.bounds.above);
		bounds.below = right.bounds.baseline + right.bounds.below - bounds.baseline;
		if (left.bounds.width > right.bounds.width)
		{
			pos.line = bounds.left + (left.bounds.width - right.bounds.width) / 2;
			pos.column = right.bounds.baseline;
			right.layout(d ,pos);
			bounds.width = left.bounds.width;
		}
		else
		{
			pos.line = bounds.left + (right.bounds.width - left.bounds.width) / 2;
			pos.column = left.bounds.baseline;
			left.layout(d ,pos);
			bounds.width = right.bounds.width;
		}
		pos.line = bounds.left + bounds.width;
		pos.column = bounds.baseline;
	}

	int barOffset;
}
