/*
 * Cancel button listener of the expression editor. It is empty because ButtonClickListener2
 * already closes the dialog after calling it.
 */
package com.priridor.android;

import android.content.DialogInterface;

final class ExpressionCancelListener implements DialogClickListener {
	final ExpressionEditDialog editDialog;

	ExpressionCancelListener(ExpressionEditDialog expressionEditDialog) {
		this.editDialog = expressionEditDialog;
	}

	@Override
	public void onDialogClick(DialogInterface dialog, int which) {
	}
}
