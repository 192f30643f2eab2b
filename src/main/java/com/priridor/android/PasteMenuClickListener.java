/*
 * Menu item handler that asks the owning file activity to create a folder and reports the click as
 * consumed.
 */
package com.priridor.android;

import android.view.MenuItem;

class PasteMenuClickListener implements MenuItem.OnMenuItemClickListener {

    final ActivityFile activity;
    
    PasteMenuClickListener(ActivityFile activity) {
	this.activity = activity;
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
	activity.createFolder();
	return true;
    }

}
