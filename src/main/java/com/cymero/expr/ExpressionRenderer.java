/*
 * Draws expressions as a stack centred on the host: one pass lays each out from a zeroed position
 * to learn its bounds, and a second pass centres each horizontally, places it below the previous
 * one with a 16-unit gap and draws it.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;
import com.book.core.Position;

public class ExpressionRenderer
{
	private Paintable host;
	
	public ExpressionRenderer(Paintable host)
	{ this.host = host; }
	
	public void layout(Expr exprs[])
	{ if (exprs != null)
	  { Renderer renderer = host.getPainter();
		Position position = host.getRenderContext();
		int height  = host.getHeight();
		int width = host.getWidth();
		int size = 0;
		int y = 0;
		
		renderer.setTextSize(48);
		renderer.setColor(-2039584);
		position.line   = 0;
		position.column = 0;
		position.offset = 32;
		
		// measure every expression and sum up the total height
		for (Expr e : exprs)
		{ position.line   = 0;
		  position.column = 0;
		  e.layout(renderer, position);
		  y += e.bounds.getHeight() + 16;
		  size = Math.max(size, e.bounds.width); }
		  
		// center the stack of expressions vertically
		y = height / 2 - (y - 16) / 2;
		
		for (Expr e : exprs)
		{ int x = width / 2 - e.bounds.width / 2;
		  int offset = e.bounds.above + y;
		  y += e.bounds.getHeight() + 16;
		  e.moveBy(x, offset);
		  e.draw(renderer); }
	  }
	}
}
