/*
 * Progress listener of a regression run that sets the dialog's progress bar to the tester's test
 * count and rule limit each time the tester's log changes.
 */
package com.priridor.android;

import com.cymero.expr.RuleTester;
import com.book.core.Listener;

class ProgressListener implements Listener {
	final RegressionTestThread thread;

	ProgressListener(RegressionTestThread thread) {
		this.thread = thread;
	}
	
	public void updateProgress(RuleTester runner) {
		thread.owner.progressBar.setProgress(runner.getTestCount());
		thread.owner.progressBar.setMax(runner.getRuleLimit());		
	}

	@Override
	public void onChanged(Object value) {
		// The changed value must be the RuleTester; any other type fails this cast.
		updateProgress((RuleTester)value);
	}
}
