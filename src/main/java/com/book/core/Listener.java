/*
 * Callback a Notifier calls with its argument each time it notifies.
 */
package com.book.core;

public interface Listener {
	public void onChanged(Object arg);
}
