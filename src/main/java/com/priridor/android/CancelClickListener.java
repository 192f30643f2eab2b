/*
 * Handles the substitution dialog's Cancel button by flagging the confirm listener as cancelled
 * and then saving the editor model.
 */
package com.priridor.android;

import android.content.DialogInterface;

public class CancelClickListener implements DialogClickListener {
	final SubstitutionDialog owner;
	
	public CancelClickListener(SubstitutionDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onDialogClick(DialogInterface dialog, int which) {
		// Set before saving so the confirm listener, which is the dismiss listener, skips its own
		// saveModel call.
		owner.confirmListener.cancelled = true;
		
		owner.callback.saveModel();
	}

}
