/*
 * Click handler for a row's name text: it focuses the tagged FileNode, highlights that row, then
 * passes the focused node to fileSelectListener when one is set.
 */
package com.priridor.android;

import android.view.View;

import com.book.core.FileNode;

class FileItemClickListener implements View.OnClickListener {
	
    final FileListAdapter adapter;
    
    FileItemClickListener(FileListAdapter adapter) {
	this.adapter = adapter;
    }
    
    @Override
    public void onClick(View view) {
	adapter.setFocus((FileNode) view.getTag(), view);
	if (adapter.fileSelectListener != null)
	    adapter.fileSelectListener.onFileSelected(adapter.getFocused());
    }
	
}
