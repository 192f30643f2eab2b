/*
 * Shows the custom keyboard whenever a bound field is clicked; the clicked view must be an
 * EditText.
 */
package com.priridor.android;

import android.view.View;
import android.widget.EditText;

class ClickListener2 implements View.OnClickListener {
	final KeyboardBinder controller;
	
	ClickListener2(KeyboardBinder controller) {
		this.controller = controller;
	}
	@Override
	public void onClick(View field) {
		controller.setEditVisible((EditText)field, true);
	}		
}
