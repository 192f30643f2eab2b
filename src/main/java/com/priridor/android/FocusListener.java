/*
 * Shows the custom keyboard when a bound field gains focus and hides it when the field loses
 * focus.
 */
package com.priridor.android;

import android.view.View;
import android.widget.EditText;

class FocusListener implements View.OnFocusChangeListener {
	final KeyboardBinder controller;
	
	FocusListener(KeyboardBinder controller) {
		this.controller = controller;
	}
	@Override
	public void onFocusChange(View field, boolean hasFocus) {
		controller.setEditVisible((EditText)field, hasFocus);
	}	
}
