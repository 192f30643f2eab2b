/*
 * Key-value store with typed getters and setters that subclasses back with real storage. Byte
 * arrays are kept as strings made by AppContext, so any subclass that stores strings can hold
 * them, and getBytes reverses the conversion. getError exposes a failure the subclass recorded
 * instead of throwing.
 */
package com.book.core;

public abstract class Preferences {

	public abstract void save();
	
	public abstract void putFloat(String key, float value);
	public abstract void putInt(String key, int value);
	public abstract void putString(String key, String value);
	
	public void putBytes(String key, byte[] value) {
		// convert to a printable string
		String str = AppContext.getInstance().bytesToString(value);
		putString(key, str);
	}
	
	public byte[] getBytes(String key) {
		String str = getString(key, "");
		byte[] value = AppContext.getInstance().loadBytes(str);
		return value;
	}

	public abstract float getFloat(String key, float defaultValue);
	public abstract int getInt(String key, int defaultValue);
	public abstract String getString(String key, String defaultValue);
	
	public abstract Throwable getError();
	
}
