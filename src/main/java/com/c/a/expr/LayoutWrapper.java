/*
 * An Atom whose layout only defers to Atom's own layout.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class LayoutWrapper extends Atom {
	public void layout(Renderer renderer, Position position) {
		super.layout(renderer, position);
	}
}
