package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

interface Layoutable 
{
	/**
	 * Moves the laid-out box, and everything inside it, by dx across and dy down.
	 */
	void moveBy(int dx, int dy);
	void draw( Renderer r );
	void layout( Renderer r, Position p);
	BoundingBox getBounds();
}
