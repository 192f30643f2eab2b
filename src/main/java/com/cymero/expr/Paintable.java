/*
 * Anything drawable: its render position, painter, and width and height.
 */
package com.cymero.expr;

import com.book.core.Position;

public interface Paintable {
	public Position getRenderContext();
	public Renderer getPainter();
	public int getWidth();
	public int getHeight();
}
