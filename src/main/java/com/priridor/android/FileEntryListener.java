/*
 * Callback that receives the FileNode chosen in the file list.
 */
package com.priridor.android;

import com.book.core.FileNode;

public interface FileEntryListener {
	
	void onFileSelected(FileNode file);
	
}
