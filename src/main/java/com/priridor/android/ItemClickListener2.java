/*
 * Forwards a picked list item to the dialog's result listener with its position, the checkbox
 * state and the dialog title.
 */
package com.priridor.android;

import android.content.DialogInterface;

public class ItemClickListener2 implements DialogClickListener {
	final SubstitutionDialog owner;
	
	protected ItemClickListener2(SubstitutionDialog owner) {
		this.owner = owner;
	}
	
	public void onDialogClick(DialogInterface dialog, int which) {
		owner.listener.onStatus(which, owner.isAllChecked(), owner.title);
	}
}
