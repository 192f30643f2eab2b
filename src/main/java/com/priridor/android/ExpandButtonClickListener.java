/*
 * Click handler for a row's expand button; it passes the FileNode that getView stored as the
 * button's tag to itemSelectedListener, if one is set.
 */
package com.priridor.android;

import android.view.View;

import com.book.core.FileNode;

class ExpandButtonClickListener implements View.OnClickListener {

    final FileListAdapter adapter;
    
    ExpandButtonClickListener(FileListAdapter adapter) {
	this.adapter = adapter;
    }
    
    @Override
    public void onClick(View view) {
	if (adapter.itemSelectedListener != null)
	    adapter.itemSelectedListener.onFileSelected((FileNode) view.getTag());
    }
    
}
