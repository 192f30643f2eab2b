/*
 * Runnable that calls clearStatus on the owner's delegate once it runs.
 */
package com.priridor.android;

class NewlineRunnable implements Runnable {
	final UiThreadOutput owner;
	
	NewlineRunnable(UiThreadOutput owner) {
		this.owner = owner;
	}
	
	@Override public void run() {
		owner.delegate.clearStatus();
	}
}
