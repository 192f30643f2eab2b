/*
 * Receives a chosen book path; the Dropbox button passes null.
 */
package com.priridor.android;

public abstract interface PathCallback {
	public abstract void onPathChosen(String path);
}
