/*
 * Menu item handler that asks the owning file activity to show its rename dialog and consumes the
 * click.
 */
package com.priridor.android;

import android.view.MenuItem;

class GoUpMenuClickListener implements MenuItem.OnMenuItemClickListener {
    
    final ActivityFile activity;
    
    GoUpMenuClickListener(ActivityFile activity) {
	this.activity = activity;
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
	activity.showRenameDialog();
	return true;
    }

}
