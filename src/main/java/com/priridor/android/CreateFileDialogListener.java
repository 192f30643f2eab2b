/*
 * Handles the new-file name dialog: it checks the typed name, creates the file under the
 * activity's chosen parent folder, refreshes the list, and may finish the activity with the new
 * path.
 */
package com.priridor.android;

import android.content.DialogInterface;

import com.book.core.FileNode;

class CreateFileDialogListener implements DialogClickListener {

	final ActivityFile activity;
	private final TextInputDialog nameInput;
	
	CreateFileDialogListener(ActivityFile activity, TextInputDialog nameInput) {
	    this.activity = activity;
	    this.nameInput = nameInput;
	}
	
	@Override
	public void onDialogClick(DialogInterface dialog, int which) {
		String filename = nameInput.getText();
		if (filename.contains("/")) {
			activity.showToast("invalid file name");
			return;
		}
		// A name with no dot gets the extension added, so "notes" becomes "notes.myron";
		// "notes.txt" has a dot and is refused by the next check.
		if (filename.indexOf(".") == -1) filename = filename + ".myron";
		if (filename.endsWith(".myron") == false) {
			activity.showToast("file must have .myron extension");
			activity.newItemParent = null;
			return;
		}
		FileNode newFile = activity.adapter.createFile(activity.newItemParent, filename);
		if (newFile != null) {
			activity.adapter.rebuild();
			activity.adapter.notifyDataSetChanged();
		}

		// The activity finishes only when an action is waiting and the file was really created;
		// either way the chosen parent is cleared.
		if (activity.pendingAction != null && newFile != null)
			activity.finishWithResult(newFile.file.getAbsolutePath(), false, -1);
		activity.newItemParent = null;
	}
}
