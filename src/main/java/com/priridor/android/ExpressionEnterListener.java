/*
 * Keyboard submit action of the expression editor. It closes the dialog first, then applies, so an
 * error alert or retry shows without the editor behind it.
 */
package com.priridor.android;

import android.app.Dialog;
import android.view.View;

final class ExpressionEnterListener implements ClickListener {
	final ExpressionEditDialog editDialog;
	private Dialog dialog;

	public ExpressionEnterListener(ExpressionEditDialog expressionEditDialog, Dialog dlg) {
		this.editDialog = expressionEditDialog;
		this.dialog = dlg;
	}

	@Override
	public void onSubmit(View view) {
		dialog.dismiss();
		this.editDialog.applyExpression();
	};
}
