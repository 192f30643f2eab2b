/*
 * Callback fired with the index of the tapped history row.
 */
package com.priridor.android;

abstract interface HistorySelectListener {
	public abstract void onItemSelected(int position);
}
