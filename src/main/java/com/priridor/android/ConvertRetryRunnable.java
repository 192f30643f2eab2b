/*
 * Runs after an error alert and reopens the convert dialog prefilled with the stored text, which
 * is empty when the input was not a variable.
 */
package com.priridor.android;

final class ConvertRetryRunnable implements Runnable {
	final ConvertDialog convertDialog;
	private String originalText;

	public ConvertRetryRunnable(ConvertDialog convertDialog2, String str) {
		this.convertDialog = convertDialog2;
		this.originalText = str;
	}

	@Override
	public void run() {
		this.convertDialog.showConvertDialog(this.originalText);
	}
}
