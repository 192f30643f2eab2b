/*
 * Checked-state callback that keeps a reference to its file list adapter and does nothing when a
 * checkbox changes.
 */
package com.priridor.android;

import android.widget.CompoundButton;

class CheckedChangeNoOpListener implements CompoundButton.OnCheckedChangeListener {
    
    final FileListAdapter adapter;
    
    CheckedChangeNoOpListener(FileListAdapter adapter) {
	this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	
    }

}
