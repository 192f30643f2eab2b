/*
 * Applies allChecked to every history entry, then flips it. Because it starts true, the first
 * press checks all entries and the next press unchecks them.
 */
package com.priridor.android;

import android.view.MenuItem;

class CheckAllMenuListener implements MenuItem.OnMenuItemClickListener {
	final HistoryDialog historyDialog;

	CheckAllMenuListener(HistoryDialog historyDialog) {
		this.historyDialog = historyDialog;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		this.historyDialog.adapter.source.setAllChecked(this.historyDialog.allChecked);
		this.historyDialog.adapter.notifyDataSetChanged();
		this.historyDialog.allChecked = (!this.historyDialog.allChecked);
		return false;
	};
}
