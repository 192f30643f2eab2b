/*
 * File-entry callback that ignores the chosen node and asks the file activity to run renameFile.
 */
package com.priridor.android;

import com.book.core.FileNode;

class FileRefreshListener implements FileEntryListener {
    
    final ActivityFile activity;
    
    FileRefreshListener(ActivityFile activity) {
	this.activity = activity;
    }
    
    @Override
    public void onFileSelected(FileNode file) {
	activity.renameFile();
    }    
}
