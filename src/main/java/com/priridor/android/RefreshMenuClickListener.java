/*
 * Menu item handler that asks the owning file activity to refresh and reports the click as
 * consumed.
 */
package com.priridor.android;

import android.view.MenuItem;

class RefreshMenuClickListener implements MenuItem.OnMenuItemClickListener {
    
    final ActivityFile activity;
    
    RefreshMenuClickListener(ActivityFile activity) {
	this.activity = activity;
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
	activity.refresh();
	return true;
    }

}
