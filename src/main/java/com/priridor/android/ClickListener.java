/*
 * Callback that receives the edit field when KeyboardBinder submits or confirms input.
 */
package com.priridor.android;

import android.view.View;

public interface ClickListener {
	public void onSubmit(View field);
}
