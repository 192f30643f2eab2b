/*
 * Keeps a lazily created listener list and calls each listener, in the order added, with the
 * argument given to notifyListeners; with none added, nothing happens.
 */
package com.book.core;

import java.util.ArrayList;

public class Notifier {

	ArrayList<Listener> listeners;

	public void addListener(Listener listener) {
		if (listeners == null) listeners = new ArrayList<Listener>();
		listeners.add(listener);
	}

	public void notifyListeners(Object arg) {
		if (listeners != null) {
			for (Listener listener : listeners) listener.onChanged(arg);
		}
	}

	public void removeListener(Listener listener) {
		if (listeners != null) listeners.remove(listener);
	}
}
