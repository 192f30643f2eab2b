/*
 * Shows a Yes/No confirmation dialog built with DialogBuilder, where only Yes gets a handler and
 * No is given null.
 */
package com.priridor.android;

import android.content.Context;

class ConfirmDialogHelper {
	private Context context;

	public ConfirmDialogHelper(Context context) {
		this.context = context;
	}

	void showConfirm(String title, String message, DialogClickListener onYes) {
		DialogBuilder confirm = new DialogBuilder(context);
		confirm.setTitle(title);
		confirm.setMessage(message);
		confirm.setPositiveButton("Yes", onYes);
		confirm.setNegativeButton("No", null);
		confirm.show();
	}
}
