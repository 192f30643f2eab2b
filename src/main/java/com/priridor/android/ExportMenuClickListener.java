/*
 * Menu handler that calls DropboxHelper.startChooser with a fixed request code and shows the
 * message of any thrown exception in a "Problem" dialog.
 */
package com.priridor.android;

import android.view.MenuItem;

class ExportMenuClickListener implements MenuItem.OnMenuItemClickListener {

    final ActivityFile activity;
    
    ExportMenuClickListener(ActivityFile activity) {
	this.activity = activity;
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
	try {
	    DropboxHelper.startChooser(activity, 900096);
	} catch (Exception e) {
	    AlertDialogs.showMessage(activity.activity, "Problem", e.getMessage());
	}
	return true;
    }

}
