/*
 * Applies the history dialog's check-all box to every entry in the adapter's source, then redraws
 * the list so the row checkboxes match.
 */
package com.priridor.android;

import android.widget.CompoundButton;

class CheckAllListener implements CompoundButton.OnCheckedChangeListener {
	CheckAllListener(HistoryDialog historyDialog) {
		this.historyDialog = historyDialog;
	}

	final HistoryDialog historyDialog;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		this.historyDialog.adapter.source.setAllChecked(isChecked);
		this.historyDialog.adapter.notifyDataSetChanged();
	}
}
