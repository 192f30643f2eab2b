/*
 * Keyboard submit action of the convert dialog. It closes the dialog before converting, so an
 * error alert or retry shows without the old dialog behind it.
 */
package com.priridor.android;

import android.app.Dialog;
import android.view.View;

final class ConvertEnterListener implements ClickListener {
	final ConvertDialog convertDialog;
	private Dialog dialog;

	public ConvertEnterListener(ConvertDialog convertDialog2, Dialog dlg) {
		this.convertDialog = convertDialog2;
		this.dialog = dlg;
	}

	@Override
	public void onSubmit(View view) {
		dialog.dismiss();
		this.convertDialog.convertAndApply();
	};
}
