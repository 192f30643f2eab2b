/*
 * Turns a click on row which of the book list into the stored path at that index and passes it to
 * openCallback.
 */
package com.priridor.android;

import android.content.DialogInterface;

class BookSelectListener implements DialogClickListener {
	BookSelectListener(BookChooser bookChooser) {
		this.chooser = bookChooser;
	}

	final BookChooser chooser;

	@Override
	public void onDialogClick(DialogInterface dialog, int which) {
		String path = (String) chooser.books.get(which);
		chooser.openCallback.onPathChosen(path);
	};
}
