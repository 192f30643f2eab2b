/*
 * Dropbox button of the book chooser. It calls dropboxCallback with a null path, then dismisses;
 * the shared button handler also dismisses afterwards.
 */
package com.priridor.android;

import android.content.DialogInterface;

class DropboxClickListener implements DialogClickListener {
	final BookChooser chooser;

	DropboxClickListener(BookChooser bookChooser) {
		this.chooser = bookChooser;
	}

	@Override
	public void onDialogClick(DialogInterface dialog, int which) {
		chooser.dropboxCallback.onPathChosen(null);
		dialog.dismiss();
	}
}
