/*
 * Status output that appends to a TextView, so it must run on the UI thread, which UiThreadOutput
 * arranges. Messages get a trailing newline, errors do not, and clearStatus only adds a newline.
 */
package com.priridor.android;

import android.widget.TextView;

import com.cymero.expr.StatusListener;

class TextViewOutput implements StatusListener {
	final RegressionTestDialog owner;
	
	private TextView view;
	
	public TextViewOutput(RegressionTestDialog owner, TextView view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void clearStatus() {
		view.append("\n");
	}

	@Override
	public void showMessage(String msg) {
		view.append(msg);
		
		clearStatus();
	}

	@Override
	public void showError(String msg) {
		view.append(msg);
	}	
}
