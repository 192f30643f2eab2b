/*
 * A history entry: its text plus a checked flag that starts false.
 */
package com.book.core;

public class HistoryItem {
    public boolean checked;
    public String text;

    public HistoryItem(String iText) {
        this.text = iText;
        this.checked = false;
    }

    public String toString() {
        return text;
    }
}
