/*
 * Handles a tap on a history row. It passes the row's position to clickListener when one is set,
 * then always closes the history dialog.
 */
package com.priridor.android;

class HistoryItemListener implements HistorySelectListener {
	HistoryItemListener(HistoryDialog historyDialog) {
		this.historyDialog = historyDialog;
	}

	final HistoryDialog historyDialog;
	
	@Override
	public void onItemSelected(int n) {
		if (this.historyDialog.clickListener != null)
			this.historyDialog.clickListener.onClick(this.historyDialog.getHistoryDialog(), n);
		this.historyDialog.getHistoryDialog().dismiss();
	};
}
