/*
 * File-entry callback that focuses the chosen node without a row view, then has the activity
 * toggle its selection.
 */
package com.priridor.android;

import com.book.core.FileNode;

class FileListAddListener implements FileEntryListener {
	
    final ActivityFile activity;
    
    FileListAddListener(ActivityFile activity) {
	this.activity = activity;
    }
    
    @Override
    public void onFileSelected(FileNode file) {
	activity.adapter.setFocus(file);
	activity.toggleSelection(file);
    }

}
