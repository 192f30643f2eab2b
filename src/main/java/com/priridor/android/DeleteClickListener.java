/*
 * Delete button of the history dialog. It removes every checked entry from the adapter's source
 * and refreshes the list to match.
 */
package com.priridor.android;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
	final HistoryDialog historyDialog;

	DeleteClickListener(HistoryDialog historyDialog) {
		this.historyDialog = historyDialog;
	}

	@Override
	public void onClick(View view) {
		this.historyDialog.adapter.source.removeChecked();
		this.historyDialog.adapter.notifyDataSetChanged();
	};
}
