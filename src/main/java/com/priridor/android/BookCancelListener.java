/*
 * Cancel-button listener for the book chooser. It does nothing itself, because the shared button
 * handler dismisses the dialog after calling it.
 */
package com.priridor.android;

import android.content.DialogInterface;

class BookCancelListener implements DialogClickListener {
	final BookChooser chooser;

	BookCancelListener(BookChooser bookChooser) {
		this.chooser = bookChooser;
	}

	@Override
	public void onDialogClick(DialogInterface dialog, int which) {
	}
}
