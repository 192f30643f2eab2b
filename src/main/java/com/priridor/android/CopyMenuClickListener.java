/*
 * Menu item handler that asks the owning file activity to delete its file and reports the click as
 * consumed.
 */
package com.priridor.android;

import android.view.MenuItem;

class CopyMenuClickListener implements MenuItem.OnMenuItemClickListener {

    final ActivityFile activity;

    CopyMenuClickListener(ActivityFile activity) {
	this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
	activity.deleteFile();
	return true;
    }

}
