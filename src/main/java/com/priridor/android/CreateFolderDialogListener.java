/*
 * Handles the new-folder dialog: it asks the adapter to make the folder under the activity's
 * chosen parent, then rebuilds and redraws the list, or shows an error when creation returns null.
 */
package com.priridor.android;

import android.content.DialogInterface;

class CreateFolderDialogListener implements DialogClickListener {

	final ActivityFile activity;
	private final TextInputDialog nameInput;
	
	CreateFolderDialogListener(ActivityFile activity, TextInputDialog nameInput) {
	    this.activity = activity;
	    this.nameInput = nameInput;
	}
	
	@Override
	public void onDialogClick(DialogInterface dialog, int which) {
		if (activity.adapter.createFolder(activity.newItemParent, nameInput.getText()) != null) {
			activity.adapter.rebuild();
			activity.adapter.notifyDataSetChanged();
		} else AlertDialogs.showError(activity, "could not create folder " + nameInput.getText());
	}
}
