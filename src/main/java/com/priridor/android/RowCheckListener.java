/*
 * Checkbox listener for list rows. Each checkbox's tag must be the RowHolder of its row, and a
 * toggle copies the checked state into that holder's flag.
 */
package com.priridor.android;

import android.widget.CompoundButton;

class RowCheckListener implements CompoundButton.OnCheckedChangeListener {
	final RulesListAdapter adapter;

	RowCheckListener(RulesListAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		RowHolder holder = (RowHolder) buttonView.getTag();
		holder.setFlag(isChecked);
	}
}
