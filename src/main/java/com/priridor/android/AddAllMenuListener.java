/*
 * Handles the Add All menu item of HistoryDialog. It reports -1 (the value of
 * DialogInterface.BUTTON_POSITIVE) as the choice, then closes the dialog.
 */
package com.priridor.android;

import android.view.MenuItem;

class AddAllMenuListener implements MenuItem.OnMenuItemClickListener {
	final HistoryDialog historyDialog;

	AddAllMenuListener(HistoryDialog historyDialog) {
		this.historyDialog = historyDialog;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		this.historyDialog.clickListener.onClick(this.historyDialog.getHistoryDialog(), -1);
		this.historyDialog.dismiss();
		return true;
	}
}
