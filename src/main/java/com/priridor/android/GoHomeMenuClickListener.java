/*
 * Menu item handler that asks the owning file activity to create a file and reports the click as
 * consumed.
 */
package com.priridor.android;

import android.view.MenuItem;

class GoHomeMenuClickListener implements MenuItem.OnMenuItemClickListener {
    
    final ActivityFile activity;
    
    GoHomeMenuClickListener(ActivityFile activity) {
	this.activity = activity;
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
	activity.createFile();
	return true;
    }

}
