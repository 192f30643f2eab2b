/*
 * Shared click handler for every DialogBuilder button. It calls the button's listener, if any,
 * with which set to 0, then always dismisses the dialog, so listeners need not close it
 * themselves.
 */
package com.priridor.android;

import android.app.Dialog;
import android.view.View;

class ButtonClickListener2 implements View.OnClickListener {
	final DialogBuilder builder;
	private Dialog dialog;
	private DialogClickListener listener;

	public ButtonClickListener2(DialogBuilder dialogBuilder, Dialog dialog, DialogClickListener listener) {
		this.builder = dialogBuilder;
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (this.listener != null) {
			this.listener.onDialogClick(this.dialog, 0);
		}
		this.dialog.dismiss();
	}
}
