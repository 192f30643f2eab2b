/*
 * Apply button of the convert dialog. It runs convertAndApply, after which the shared button
 * handler dismisses the dialog.
 */
package com.priridor.android;

import android.content.DialogInterface;

class ConvertApplyListener implements DialogClickListener {
	final ConvertDialog convertDialog;

	ConvertApplyListener(ConvertDialog convertDialog2) {
		this.convertDialog = convertDialog2;
	}

	@Override
	public void onDialogClick(DialogInterface dialog, int which) {
		this.convertDialog.convertAndApply();
	}
}
