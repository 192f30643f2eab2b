/*
 * Closes the history dialog when the user taps the action bar home area wired by setupHomeButton.
 */
package com.priridor.android;

import android.view.View;

class HomeClickListener implements View.OnClickListener {
	final HistoryDialog historyDialog;

	HomeClickListener(HistoryDialog historyDialog) {
		this.historyDialog = historyDialog;
	}

	@Override
	public void onClick(View v) {
		this.historyDialog.dismiss();
	}
}
