/*
 * Asks its EditTextEx to refresh the clear icon after each edit; the two earlier text callbacks do
 * nothing, so that refresh happens once per change.
 */
package com.priridor.android;

import android.text.Editable;
import android.text.TextWatcher;

class ClearButtonTextWatcher implements TextWatcher {
	final EditTextEx editText;

	ClearButtonTextWatcher(EditTextEx view) {
		this.editText = view;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	// The clear icon shows only while there is text.
	@Override
	public void afterTextChanged(Editable s) {
		editText.updateClearIcon();
	}
}
