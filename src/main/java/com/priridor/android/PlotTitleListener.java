/*
 * Change listener that formats a Long duration with DurationFormatter into the plot's time menu
 * item title, then calls enableLowProfile on the plot; nothing happens until that menu item
 * exists.
 */
package com.priridor.android;

import com.book.core.DurationFormatter;
import com.book.core.Listener;
import com.book.algebra.platform.ImmersiveUi;

class PlotTitleListener implements Listener {

	final ActivityPlot plot;

	PlotTitleListener(ActivityPlot plot) {
		this.plot = plot;
	}

	public void updateTitle(Long time) {
		if (plot.timeMenuItem != null) {
			String text = DurationFormatter.format(time);
			plot.timeMenuItem.setTitle(text);
			ImmersiveUi.enableLowProfile(plot);
		}
	}

	@Override
	public void onChanged(Object data) {
		// data must be a Long, or this cast throws.
		updateTitle((Long) data);
	}
}
