package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

interface Reporter 
{
	/**
	 * A span is given as a start position and a length.
	 */
	void reportSpan(int startPosition, int length);
	void reportError( Renderer r );
	void reportErrorAt( Renderer r, Position p);
	BoundingBox getReport();
}
