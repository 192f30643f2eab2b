package com.cymero.expr;

/**
 * One undo-history step: the expression text and its recorded reason.
 */
public class UndoEntry {
	public String text, reason;
}
