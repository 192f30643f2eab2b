/*
 * Close button handler for the regression test dialog; it only dismisses the dialog that was
 * clicked.
 */
package com.priridor.android;

import android.content.DialogInterface;

class CloseListener implements DialogClickListener {

	final RegressionTestDialog owner;
	
	CloseListener(RegressionTestDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onDialogClick(DialogInterface dialog, int which) {
		dialog.dismiss();		
	}

}
