package com.c.a.d.plot;

/* Lets the plot view request a redraw.
 */

public interface Repainter {
	/**
	 * Called whenever the set of shown plots or the axes change.
	 */
	void repaint();
}
