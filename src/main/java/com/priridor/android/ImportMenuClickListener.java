/*
 * Menu handler that finishes the file activity with the focused file's path and a fixed code, only
 * for a non-directory project file; a non-empty file first needs a Yes in an overwrite prompt.
 */
package com.priridor.android;

import android.view.MenuItem;

class ImportMenuClickListener implements MenuItem.OnMenuItemClickListener {
	
	final ActivityFile activity;
	
	ImportMenuClickListener(ActivityFile activity) {
	    this.activity = activity;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean selection = (activity.adapter.getFocused() != null);
		selection = selection && !activity.adapter.isFocusedDirectory();
		selection = selection && activity.adapter.getFocused().isProjectFile();
		if (selection) {
		    // The prompt is given this listener, so OverwriteConfirmListener can reach the
		    // activity when Yes is pressed.
		    if (activity.adapter.getFocused().file.length() != 0) {
			new ConfirmDialogHelper(activity).showConfirm("File is not empty", "Touch Yes to overwrite the file", new OverwriteConfirmListener(this));
		    } else if (activity.adapter.getFocused().isProjectFile())
			activity.finishWithResult(activity.adapter.getFocused().file.getAbsolutePath(), false, 4078);
			else activity.showToast("file must have .myron extension");
		} else activity.showToast("file cannot be directory and must have .myron extension");
		return true;
	}

}
