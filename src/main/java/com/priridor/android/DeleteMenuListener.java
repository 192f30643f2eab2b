/*
 * Delete menu item of the history dialog. It removes the checked entries, redraws the list, and
 * returns true so the menu click is consumed here.
 */
package com.priridor.android;

import android.view.MenuItem;

class DeleteMenuListener implements MenuItem.OnMenuItemClickListener {
	final HistoryDialog historyDialog;

	DeleteMenuListener(HistoryDialog historyDialog) {
		this.historyDialog = historyDialog;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		this.historyDialog.adapter.source.removeChecked();
		this.historyDialog.adapter.notifyDataSetChanged();
		return true;
	}
}
