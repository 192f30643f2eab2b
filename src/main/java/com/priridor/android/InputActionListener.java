/*
 * Lets the keyboard's Done action stand in for the OK button of a text input dialog. It calls the
 * OK listener with -1, the value of DialogInterface.BUTTON_POSITIVE, and then dismisses the
 * dialog.
 */
package com.priridor.android;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class InputActionListener implements TextView.OnEditorActionListener {
	final TextInputDialog inputDialog;
	private final DialogClickListener listener;
	private final DialogBuilder builder;

	
	InputActionListener(TextInputDialog textInputDialog, DialogClickListener listener2, DialogBuilder builder2) {
		this.inputDialog = textInputDialog;
		this.listener = listener2;
		this.builder = builder2;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		boolean handled = false;
		// Other actions return false, so the field keeps its default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			this.listener.onDialogClick(this.builder.dialog, -1);
			this.builder.dialog.dismiss();
			handled = true;
		}
		return handled;
	}
}
