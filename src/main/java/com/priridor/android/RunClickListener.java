/*
 * Run button handler that picks a tester, starts it on a new RegressionTestThread, and disables
 * Run so the button cannot be pressed again in this dialog.
 */
package com.priridor.android;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.cymero.expr.AlgebraRuleSuite;
import com.cymero.expr.TestFileSuite;

import java.io.File;

class RunClickListener implements View.OnClickListener {
	final RegressionTestDialog owner;

	private final DialogBuilder dialog;
	
	RunClickListener(RegressionTestDialog owner, DialogBuilder dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Thread thread;
		
		// With verbose set, tests are read from regression.xml in the app's private data
		// directory; otherwise the algebra suite runs.
		if (owner.verbose) {
			ContextWrapper cw = new ContextWrapper(owner.activity);
			// getDir creates the private directory if it does not exist yet.
			File directory = cw.getDir("data", Context.MODE_PRIVATE);
			File regressionFile = new File(directory, "regression.xml");
			
			thread = new RegressionTestThread(owner, new TestFileSuite(regressionFile, new UiThreadOutput(owner, owner.outputWriter)));
		} else {
			thread = new RegressionTestThread(owner, new AlgebraRuleSuite(new UiThreadOutput(owner, owner.outputWriter)));
		}
		
		thread.start();
		
		dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
	}
}
