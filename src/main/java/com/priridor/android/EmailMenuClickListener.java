/*
 * Menu handler that finishes the file activity with the focused file's absolute path and a fixed
 * code, only for a focused non-directory project file.
 */
package com.priridor.android;

import android.view.MenuItem;

class EmailMenuClickListener implements MenuItem.OnMenuItemClickListener {
    
    final ActivityFile activity;
    
    EmailMenuClickListener(ActivityFile activity) {
	this.activity = activity;
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
	// The && chain stops at the first false, so a null focus never reaches the getFocused()
	// dereference below.
	boolean selection = (activity.adapter.getFocused() != null);
	selection = selection && !activity.adapter.isFocusedDirectory();
	selection = selection && activity.adapter.getFocused().isProjectFile();
	if (selection)
	    activity.finishWithResult(activity.adapter.getFocused().file.getAbsolutePath(), false, 1043116);
	else activity.showToast("Only .myron files can be emailed");
	return true;
    }

}
