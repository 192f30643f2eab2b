/*
 * Status output for use from a worker thread, posting each call with runOnUiThread to the
 * delegate. clearStatus reuses one NewlineRunnable, while each message or error gets a new
 * runnable holding a copy of its text.
 */
package com.priridor.android;

import com.cymero.expr.StatusListener;

class UiThreadOutput implements StatusListener {
	final RegressionTestDialog owner;
	
	StatusListener delegate;
	
	Runnable runnable;	
	
	public UiThreadOutput(RegressionTestDialog owner, StatusListener delegate) {
		this.owner = owner;
		this.runnable = new NewlineRunnable(this);
		this.delegate = delegate;
	}
	
	/**
	 * When called on the UI thread itself, runOnUiThread runs the runnable at once instead of
	 * queueing it.
	 */
	@Override
	public void clearStatus() {
		synchronized (this) {
			owner.activity.runOnUiThread(runnable);
		}
		
	}

	@Override
	public void showMessage(String msg) {
		synchronized (this) {
			owner.activity.runOnUiThread(new PrintRunnable(this, msg));
		}
	}

	@Override
	public void showError(String msg) {
		synchronized (this) {
			owner.activity.runOnUiThread(new AppendRunnable(this, msg));
		}
	}	
}
