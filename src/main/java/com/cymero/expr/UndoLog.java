/*
 * Linear undo history: cursor counts entries up to and including the current one, and entries past
 * it remain for redo.
 */
package com.cymero.expr;

import java.util.ArrayList;

public class UndoLog
{
	ArrayList entries = new ArrayList();
	int cursor = 0;

	public void clear()
	{
		cursor = 0;
		entries.clear();
	}

	public int position()
	{
		return cursor;
	}

	public void push(String text, String reason)
	{
		// Pushing the current text again only replaces its reason; otherwise redo entries past the
		// cursor are discarded first.
		if(cursor > 0 && ((UndoEntry)entries.get(cursor-1)).text.equals(text))
		{
			// duplicate entry; just change reason
			((UndoEntry)entries.get(cursor-1)).reason = reason;
			return;
		}

		while(entries.size() > cursor)
			entries.remove(entries.size()-1);

		if(entries.size() != 0 && ((UndoEntry)(entries.get(entries.size() - 1))).text.compareTo(text) == 0)
			return;

		UndoEntry ue = new UndoEntry();
		ue.text = text;
		ue.reason = reason;
		entries.add(ue);
		cursor++;
	}

	public UndoEntry entryAt(int i)
	{
		return (UndoEntry)entries.get(i);
	}

	public String textAt(int i)
	{
		return((UndoEntry)entries.get(i)).text;
	}

	public String reasonAt(int i)
	{
		return ((UndoEntry)entries.get(i)).reason;
	}

	public UndoEntry undoToFirst() {
		if(cursor <= 1) return null;
		cursor = 2;
		return undo();
	}

	/**
	 * The first entry is never undone. With three entries and cursor 3, undo sets cursor 2 and
	 * returns entry 1.
	 */
	public UndoEntry undo()
	{
		if(cursor <= 1)
			return null;

		cursor--;
		UndoEntry ue = ((UndoEntry)entries.get(cursor-1));
		return ue;
	}

	public UndoEntry redo()
	{
		if(cursor >= entries.size())
			return null;

		UndoEntry ue = ((UndoEntry)entries.get(cursor++));
		return ue;
	}

	/**
	 * Jumps to the newest entry, leaving cursor at the size; returns null when already there.
	 */
	public UndoEntry last()
	{
		if(cursor < entries.size())
		{
			cursor = entries.size() - 1;
			return redo();
		}
		return null;
	}

}
