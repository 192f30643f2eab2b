/*
 * Forwards a dialog dismissal to the builder's dismissListener with which set to 0, reading the
 * field at dismiss time rather than at build time.
 */
package com.priridor.android;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
	final DialogBuilder builder;

	DialogDismissListener(DialogBuilder dialogBuilder) {
		this.builder = dialogBuilder;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (this.builder.dismissListener != null) {
			this.builder.dismissListener.onDialogClick(dialog, 0);
		}
	};
}
