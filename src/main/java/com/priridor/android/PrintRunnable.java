/*
 * Runnable that passes a copy of its text to the owner's delegate as a normal message when it
 * runs.
 */
package com.priridor.android;

class PrintRunnable implements Runnable {
	final UiThreadOutput owner;
	
	String text;	
	
	public PrintRunnable(UiThreadOutput owner, String text) {
		this.owner = owner;
		this.text = new String(text);
	}
	
	@Override public void run() {
		owner.delegate.showMessage(new String(text));
	}
}
