/*
 * Runnable that passes a copy of its text to the owner's delegate as an error when it runs on the
 * UI thread.
 */
package com.priridor.android;

class AppendRunnable implements Runnable {
	final UiThreadOutput owner;
	
	String text;	
	
	public AppendRunnable(UiThreadOutput owner, String text) {
		this.owner = owner;
		this.text = new String(text);
	}
	
	@Override public void run() {
		owner.delegate.showError(new String(text));
	}
}
