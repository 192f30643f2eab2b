/*
 * Dismiss listener of the substitution dialog that saves the editor model unless the Cancel
 * handler has already set cancelled.
 */
package com.priridor.android;

import android.content.DialogInterface;

public class ConfirmClickListener implements DialogClickListener {
	/**
	 * Written by CancelClickListener through the dialog, and false for each new listener.
	 */
	public boolean cancelled;
	
	final SubstitutionDialog owner;

	public ConfirmClickListener(SubstitutionDialog owner) {
		this.owner = owner;
		
		cancelled = false;
	}

	@Override
	public void onDialogClick(DialogInterface dialog, int which) {
		// the cancel button has already ended the substitution
		if (!cancelled) {
			owner.callback.saveModel();
		}
	}
}
