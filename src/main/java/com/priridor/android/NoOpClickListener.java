/*
 * Empty handler given to the Run button at build time; show later sets the button's own click
 * listener.
 */
package com.priridor.android;

import android.content.DialogInterface;

class NoOpClickListener implements DialogClickListener {

	final RegressionTestDialog owner;
	
	NoOpClickListener(RegressionTestDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onDialogClick(DialogInterface dialog, int which) {
		// noop
	}

}
