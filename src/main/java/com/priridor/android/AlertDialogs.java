/*
 * Shows a titled message dialog with one "Dismiss" button, built through DialogBuilder. Each
 * static entry point makes a fresh AlertDialogs holding an optional action, and DismissListener
 * reads that action back from the instance when the button is clicked. showError and showMessage
 * pass no action, so dismissing their dialogs runs nothing.
 */
package com.priridor.android;

import android.app.Activity;
import android.content.Context;

public class AlertDialogs {
	/**
	 * Null when dismissing should run nothing; DismissListener checks for null before running it.
	 */
	Runnable onDismiss;
	
	private AlertDialogs(Runnable action) {
		this.onDismiss = action;
	}
	
	public static void showDialog(Activity context, String title, String message, Runnable onDismiss) {
		final AlertDialogs controller = new AlertDialogs(onDismiss);	
		controller.display(context, title, message);
	}
	public static void showError(Context context, String message) {
		final AlertDialogs controller = new AlertDialogs(null);	
		controller.display(context, "Problem", message);
	}
	public static void showMessage(Context context, String title, String message) {
		final AlertDialogs controller = new AlertDialogs(null);	
		controller.display(context, title, message);
	}
	private void display(Context context, String title, String message) {
		final DialogBuilder dialog = new DialogBuilder(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton("Dismiss", new DismissListener(this));
		dialog.show();
	}
}
