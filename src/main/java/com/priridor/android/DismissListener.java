/*
 * When any button of its dialog is clicked, runs the AlertDialogs instance's dismiss action, if
 * one was given.
 */
package com.priridor.android;

import android.content.DialogInterface;

class DismissListener implements DialogClickListener {
	final AlertDialogs helper;
	DismissListener(AlertDialogs helper) {
		this.helper = helper;
	}	
	@Override
	public void onDialogClick(DialogInterface dialog, int buttonSelected) {
        if (helper.onDismiss != null)
      	  helper.onDismiss.run();
	}	
}
