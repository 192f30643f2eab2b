/*
 * Dialog callback; which is 0, -1, or a clicked item position.
 */
package com.priridor.android;

import android.content.DialogInterface;

public abstract interface DialogClickListener {
	public abstract void onDialogClick(DialogInterface dialog, int which);
}
