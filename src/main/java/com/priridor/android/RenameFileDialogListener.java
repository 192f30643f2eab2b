/*
 * Handles the rename dialog: it checks the new name for the activity's renameTarget, renames the
 * file on disk inside the same parent folder, rebuilds the list on success, and then clears
 * renameTarget.
 */
package com.priridor.android;

import android.content.DialogInterface;

import com.book.core.FileNode;

import java.io.File;

class RenameFileDialogListener implements DialogClickListener {

    final ActivityFile activity;
    private final TextInputDialog nameInput;
    
    RenameFileDialogListener(ActivityFile activity, TextInputDialog nameInput) {
	this.activity = activity;
	this.nameInput = nameInput;
    }
    
    @Override
    public void onDialogClick(DialogInterface dialog, int which) {
	FileNode parent = activity.renameTarget.getParent();
	String name = nameInput.getText();
	if (name.contains("/")) {
		activity.showToast("invalid file name");
		return;
	}
	
	// Only non-directory project files must keep the extension: "draft" becomes "draft.myron",
	// while "draft.txt" is refused. Folders and other files take the name as typed.
	if (activity.renameTarget.file.isDirectory() == false && activity.renameTarget.isProjectFile()) {
	    if (name.indexOf(".") == -1) name = name + ".myron";
	    if (activity.renameTarget.isProjectFile() != name.endsWith(".myron")) {
		activity.showToast("mismatched file extension");
		return;
	    }
	}
    
	// Without a slash, the name stays inside the parent folder, so this renames in place rather
	// than moving.
	File newName = new File(parent.file, name);
	if (activity.renameTarget.file.renameTo(newName)) {
	    activity.adapter.rebuild();
	    activity.adapter.notifyDataSetChanged();
	}
	activity.renameTarget = null;
    }
    
}
