/*
 * Menu handler that finishes the file activity with the focused file's absolute path, true and a
 * fixed code; with no focus or a focused folder, the click is consumed and nothing else happens.
 */
package com.priridor.android;

import android.view.MenuItem;

class OpenMenuClickListener implements MenuItem.OnMenuItemClickListener {
    
    final ActivityFile activity;
    
    OpenMenuClickListener(ActivityFile activity) {
	this.activity = activity;
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
	boolean selection = (activity.adapter.getFocused() != null);
	selection = selection && !activity.adapter.isFocusedDirectory();
	if (selection) activity.finishWithResult(activity.adapter.getFocused().file.getAbsolutePath(), true, 1044141);
	return true;
    }

}
