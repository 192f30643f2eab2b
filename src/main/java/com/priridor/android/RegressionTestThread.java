/*
 * Worker thread that sizes the dialog's progress bar, applies the verbose checkbox and hooks a
 * ProgressListener to the tester's log. It then runs every test with runAll and makes the dialog
 * cancelable again.
 */
package com.priridor.android;

import com.cymero.expr.RuleTester;

class RegressionTestThread extends Thread {
	final RegressionTestDialog owner;
	
	private RuleTester runner;
	
	public RegressionTestThread(RegressionTestDialog owner, RuleTester runner) {
		super();
		
		this.owner = owner;
		this.runner = runner;
	}

	@Override
	public void run() {
		owner.progressBar.setMax(runner.getRuleLimit());
		
		runner.setVerbose(owner.verboseCheckBox.isChecked());
		
		runner.log.addListener(new ProgressListener(this));
		
		runner.runAll();
		
		owner.dialog.setCancelable(true);
	}
}
