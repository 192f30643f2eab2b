package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class FractionLayout extends Fraction {
	
	public void reportError(Renderer d)
	{
		top.reportError(d);
		bottom.reportError(d);
		// The bar runs from the line after the start to the end line, at column - barOffset.
		d.drawLine(bounds.line + 1, bounds.column - barOffset, bounds.line + bounds.offset ,bounds.column - barOffset);
	}
	public void reportErrorAt(Renderer d ,Position pos)
	{
		bounds.line = pos.line;
		bounds.column = pos.column;
		// Offset 10 gives barOffset 3.
		barOffset = pos.offset / 2 - 2;
		pos.column = (bounds.column - barOffset - 2);
		top.reportErrorAt(d ,pos);
		// The top is laid out again, moved back by its descent, so it sits above the bar.
		if (top.bounds.descent > 0)
		{
			pos.line = bounds.line;
			pos.column -= top.bounds.descent;
			top.reportErrorAt(d ,pos);
		}
		pos.line = bounds.line;
		pos.column = bounds.column - barOffset + 2 + pos.offset;
		bottom.reportErrorAt(d ,pos);
		//realign the denominator when its top edge is off the bar
		if (bottom.bounds.column - bottom.bounds.ascent != bounds.column - barOffset + 2)
		{
			pos.line = bounds.line;
			pos.column += (bounds.column - barOffset + 2 - (bottom.bounds.column - bottom.bounds.ascent));
			bottom.reportErrorAt(d ,pos);
		}
		bounds.ascent = bounds.column - (top.bounds.column - top.bounds.ascent);
		bounds.descent = bottom.bounds.column + bottom.bounds.descent - bounds.column;
		// The shorter part is laid out again and centred. With top offset 8 and bottom offset 4,
		// the bottom starts 2 lines in.
		if (top.bounds.offset > bottom.bounds.offset)
		{
			pos.line = bounds.line + (top.bounds.offset - bottom.bounds.offset) / 2;
			pos.column = bottom.bounds.column;
			bottom.reportErrorAt(d ,pos);
			bounds.offset = top.bounds.offset;
		}
		else
		{
			pos.line = bounds.line + (bottom.bounds.offset - top.bounds.offset) / 2;
			pos.column = top.bounds.column;
			top.reportErrorAt(d ,pos);
			bounds.offset = bottom.bounds.offset;
		}
		// pos is left just past the fraction.
		pos.line = bounds.line + bounds.offset;
		pos.column = bounds.column;
	}

	int barOffset;
}
