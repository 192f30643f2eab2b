/*
 * Holds a button's label and listener until DialogBuilder.build turns them into a visible button.
 */
package com.priridor.android;

class ButtonInfo {
	final DialogBuilder builder;
	public DialogClickListener listener;
	public CharSequence text;
	public ButtonInfo(DialogBuilder dialogBuilder, CharSequence text2, DialogClickListener listener2) {
		this.builder = dialogBuilder;
		this.text = text2;
		this.listener = listener2;
	}
}
