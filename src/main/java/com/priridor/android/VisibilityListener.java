/*
 * Callback given the field when KeyboardBinder shows its keyboard; the code shown here only ever
 * passes true.
 */
package com.priridor.android;

import android.view.View;

public interface VisibilityListener {
	public void onVisibilityChanged(View field, boolean visible);
}
