/*
 * Reports a tap on a history row's text to the adapter's listener with the row index tag, and does
 * nothing when no listener is set.
 */
package com.priridor.android;

import android.view.View;

class HistoryClickListener implements View.OnClickListener {
	final HistoryAdapter owner;

	HistoryClickListener(HistoryAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (owner.listener != null) {
			owner.listener.onItemSelected((Integer)v.getTag());
		}
	}

}
