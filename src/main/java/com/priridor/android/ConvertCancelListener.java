/*
 * Cancel button listener of the convert dialog. It is empty because the shared button handler
 * already dismisses the dialog.
 */
package com.priridor.android;

import android.content.DialogInterface;

final class ConvertCancelListener implements DialogClickListener {
	final ConvertDialog convertDialog;

	ConvertCancelListener(ConvertDialog convertDialog2) {
		this.convertDialog = convertDialog2;
	}

	@Override
	public void onDialogClick(DialogInterface dialog, int which) {
	}
}
