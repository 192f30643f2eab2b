/*
 * Runs after a parse error alert and reopens the expression editor with the text that failed, so
 * the user can correct it.
 */
package com.priridor.android;

public final class ExpressionRetryRunnable implements Runnable {
	final ExpressionEditDialog editDialog;
	private String originalText;

	public ExpressionRetryRunnable(ExpressionEditDialog expressionEditDialog, String str) {
		this.editDialog = expressionEditDialog;
		this.originalText = str;
	}

	@Override
	public void run() {
		this.editDialog.showEditDialog(this.originalText);
	}
}
