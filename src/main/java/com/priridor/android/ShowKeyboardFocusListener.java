/*
 * Asks for the soft keyboard on the input dialog's field each time that field's focus changes.
 * "input_method" is the Context.INPUT_METHOD_SERVICE name.
 */
package com.priridor.android;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardFocusListener implements View.OnFocusChangeListener {
	final TextInputDialog inputDialog;

	ShowKeyboardFocusListener(TextInputDialog textInputDialog) {
		this.inputDialog = textInputDialog;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		InputMethodManager imm = (InputMethodManager) this.inputDialog.context.getSystemService("input_method");
		imm.showSoftInput(this.inputDialog.inputField, InputMethodManager.SHOW_IMPLICIT);
	}
}
