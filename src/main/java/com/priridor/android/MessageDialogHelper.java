/*
 * Shows a simple message dialog with one Got It button. The optional listener runs on dismissal,
 * so it fires however the dialog closes.
 */
package com.priridor.android;

import android.content.Context;

class MessageDialogHelper {
	private Context context;

	public MessageDialogHelper(Context context) {
		this.context = context;
	}


	void showMessage(String title, String message, DialogClickListener listener) {
		DialogBuilder builder = new DialogBuilder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton("Got It", null);
		if (listener != null)
			builder.setDismissListener(listener);
		builder.show();
	}
	
}
