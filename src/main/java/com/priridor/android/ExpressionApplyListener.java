/*
 * Apply button of the expression editor. It parses and delivers the text, then dismisses; the
 * shared button handler also dismisses afterwards.
 */
package com.priridor.android;

import android.content.DialogInterface;

class ExpressionApplyListener implements DialogClickListener {
	final ExpressionEditDialog editDialog;

	ExpressionApplyListener(ExpressionEditDialog expressionEditDialog) {
		this.editDialog = expressionEditDialog;
	}

	@Override
	public void onDialogClick(DialogInterface dialog, int which) {
		this.editDialog.applyExpression();
		dialog.dismiss();
	}
}
