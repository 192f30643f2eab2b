/*
 * Base for menu entries: holds a lowercased label and an enabled flag, false by default, plus run.
 */
package com.cymero.expr;

public abstract class MenuAction {

public MenuAction(String labelText) {
	this(labelText, false);
}

public MenuAction(String labelText, boolean enabledState) {
	label = labelText.toLowerCase();
	enabled = enabledState;
}

public abstract void run();
public boolean enabled;
public String label;

}
