/*
 * Adapts an android SharedPreferences instance to the Preferences API that the rest of the program
 * reads and writes through. The one Editor is opened in the constructor and reused by every put,
 * so a value put but not yet saved is invisible to the getters, and save() writes the batch with a
 * synchronous commit().
 */
package com.book.algebra.platform;

import android.content.SharedPreferences;

import com.book.core.Preferences;

/**
 * Preferences kept in android SharedPreferences. Puts collect in one Editor until save() commits
 * them; gets read the committed values.
 */
public class SharedPrefsStore extends Preferences {

	private final SharedPreferences prefs;
	private final SharedPreferences.Editor editor;

	public SharedPrefsStore(SharedPreferences prefs) {
		this.prefs = prefs;
		// Opened once for the store's whole life; each save() commits everything put since the
		// previous save.
		this.editor = prefs.edit();
	}

	@Override
	public void save() {
		editor.commit();
	}

	@Override
	public void putFloat(String key, float value) {
		editor.putFloat(key, value);
	}

	@Override
	public void putInt(String key, int value) {
		editor.putInt(key, value);
	}

	@Override
	public void putString(String key, String value) {
		editor.putString(key, value);
	}

	@Override
	public float getFloat(String key, float defaultValue) {
		return prefs.getFloat(key, defaultValue);
	}

	@Override
	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	@Override
	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	@Override
	public Throwable getError() {
		// Always null: this store records no error state of its own.
		return null;
	}
}
