/*
 * Writes a row checkbox's new state back to the adapter's HistoryList, using the Integer index tag
 * set in getView.
 */
package com.priridor.android;

import android.widget.CompoundButton;

class HistoryCheckListener implements CompoundButton.OnCheckedChangeListener {

	final HistoryAdapter owner;
	
	HistoryCheckListener(HistoryAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		owner.source.setChecked(((Integer)buttonView.getTag()).intValue(), isChecked);		
	}

}
