/*
 * Keeps an ordered list of history entries whose texts are unique, with check marks that select
 * entries for bulk removal or for collecting their names, and stores the list in preferences under
 * "history" keys. Every add goes through addIfAbsent, which compares texts; insertAt is the only
 * path that skips that check.
 */
package com.book.core;

import java.util.ArrayList;

public class HistoryList extends ArrayList {
    public int count() {
        return size();
    }

    public HistoryItem getItem(int index) {
        return (HistoryItem) get(index);
    }

    public void setChecked(int index, boolean value) {
        if (index >= 0 && index < count()) {
            getItem(index).checked = value;
        }
    }

    public void saveTo(Preferences prefs) {
        // Writes the count under "history" and each text under "history0", "history1" and so on,
        // the layout loadFrom reads back.
        prefs.putInt("history", size());
        for (int c = 0; c < count(); c++) {
            prefs.putString("history" + c, getItem(c).text);
        }
    }

    public void insertAt(HistoryItem item, int index) {
        super.add(index, item);
    }

    public void removeItem(String inPuts) {
        for (int c = 0; c < count(); c++) {
            HistoryItem item = getItem(c);
            if (item.text.equals(inPuts)) {
                remove(item);
                return;
            }
        }
    }

    public void setAllChecked(boolean value) {
        for (int c = 0; c < count(); c++) {
            setChecked(c, value);
        }
    }

    public boolean addIfAbsent(HistoryItem item) {
        for (int c = 0; c < count(); c++) {
            HistoryItem item2 = getItem(c);
            if (item2.text.equals(item.text)) {
                return false;
            }
        }
        // super.add is needed because add is overridden to call this method and would recurse.
        super.add(item);
        return true;
    }

    public boolean add(Object o) {
        HistoryItem item = (HistoryItem) o;
        return addIfAbsent(item);
    }

    public void removeChecked() {
        // Stepping c back after a removal revisits the index now holding the next entry, so two
        // adjacent checked entries are both removed.
        for (int c = 0; c < count(); c++) {
            if (getItem(c).checked) {
                remove(getItem(c));
                c--;
            }
        }
    }

    public void loadFrom(Preferences prefs) {
        clear();
        int numItems = prefs.getInt("history", 0);
        for (int c = 0; c < numItems; c++) {
            String text = prefs.getString("history" + c, "");
            // Empty texts and repeated texts are dropped, so the loaded list can be shorter than
            // the stored count.
            if (text.length() != 0) {
                addIfAbsent(new HistoryItem(text));
            }
        }
    }

    public ArrayList getCheckedNames() {
        ArrayList list = new ArrayList();
        for (int c = 0; c < count(); c++) {
            if (getItem(c).checked) {
                String ns = getItem(c).text;
                list.add(ns);
            }
        }
        return list;
    }
}
