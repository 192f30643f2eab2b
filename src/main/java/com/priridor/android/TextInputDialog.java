/*
 * Shows a single-line text prompt with a title, a message, and OK and Cancel buttons. Both the OK
 * button and the keyboard's Done action call the same listener. getText reads the field of the
 * most recent dialog, so it only works after showInputDialog.
 */
package com.priridor.android;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

class TextInputDialog {
	Context context;
	EditText inputField;

	public TextInputDialog(Context context2) {
		this.context = context2;
	}


	String getText() {
		return this.inputField.getText().toString();
	}

	void showInputDialog(String title, String text, String initialText, String ok, DialogClickListener okListener) {
		DialogBuilder builder = new DialogBuilder(this.context);
		builder.setTitle(title);
		builder.setMessage(text);
		this.inputField = new EditText(this.context);
		this.inputField.setText(initialText);
		this.inputField.setFocusable(true);
		this.inputField.setFocusableInTouchMode(true);
		this.inputField.setImeActionLabel(ok, EditorInfo.IME_ACTION_DONE);
		this.inputField.setSingleLine();
		this.inputField.setOnFocusChangeListener(new ShowKeyboardFocusListener(this));
		this.inputField.setOnEditorActionListener(new InputActionListener(this, okListener, builder));
		builder.setCustomView(this.inputField);
		builder.setPositiveButton(ok, okListener);
		// A null listener still closes the dialog, because ButtonClickListener2 skips the call and
		// dismisses.
		builder.setNegativeButton("Cancel", null);
		Dialog dlg = builder.build();
		// Needs the built Dialog's window, so it follows build. It asks for the soft keyboard to
		// be shown with the dialog.
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dlg.show();
	}
}
