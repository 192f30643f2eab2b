/*
 * Keeps a back/forward list of visited URIs with a cursor at the current one, and saves and
 * restores it as a semicolon-separated string.
 */
package com.book.core;

import java.util.ArrayList;

public class History extends ArrayList {
	
	// serialized as the cursor followed by the entries up to it, e.g. "2;file1.html;file2.html;file3.html"
	
	int cursor = -1;
	
	public void restore(byte[] bytes) {
		clear();
		String input = new String(bytes);
		String[] args = input.split(";");
		for (int i = 1; i < args.length; i++) {
			super.add(args[i]);
		}
		if (args.length > 0 && !args[0].isEmpty()) {
			cursor = Integer.parseInt(args[0]);
		} else {
			// With an empty cursor field the last restored entry becomes current, e.g. ";a;b"
			// gives cursor 1.
			cursor = size() - 1;
		}
	}
	
	public boolean canGoBack() {
		return cursor > 0;
	}
	
	public boolean push(String uri) {
		cursor++;
		removeRange(cursor, size()); // drop the forward entries
		if (uri.startsWith("file://")) uri = uri.substring(7);
		return super.add(uri);
	}
	
	@Override
	public boolean add(Object o) {
		// Routing list adds through push keeps the cursor in step with the entries.
		return push((String)o);
	}

	public boolean canGoForward() {
		return cursor + 1 < size();
	}

	public boolean hasCurrent() {
		return cursor >= 0 && cursor < size();
	}
	
	@Override
	public void clear() { 
		super.clear();
		cursor = -1;
	}
	
	public String back() {
		return canGoBack() ? (String)super.get(--cursor) : null;
	}
	
	public String forward() {
		return canGoForward() ? (String)super.get(++cursor) : null;
	}
	
	public String current() {
		return (hasCurrent()) ? (String)super.get(cursor) : null;
	}
	
	public byte[] serialize() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%d", cursor));
		// Only entries up to the cursor are written, so forward entries are not saved.
		for (int i = 0; i <= cursor; i++) {
			sb.append(";");
			sb.append((String)super.get(i));
		}
		return sb.toString().getBytes();
	}	
}
