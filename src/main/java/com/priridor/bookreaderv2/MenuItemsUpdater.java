/*
 * Runnable that enables or disables the parent, previous and next menu items and swaps in the
 * matching enabled or disabled icon. It checks the activity's navUrls.navurl entry at index 0, 1
 * or 2 respectively.
 */
package com.priridor.bookreaderv2;

import android.view.MenuItem;

import com.priridor.lite.R;

class MenuItemsUpdater implements Runnable {
  final BookReaderActivity activity;

  MenuItemsUpdater(BookReaderActivity activity) {
    this.activity = activity;
  }

  /**
   * A null item is skipped. A null URL at index i disables the item; any non-null URL enables it.
   */
  protected void updateItem(int i, MenuItem item, int enabledIcon, int disabledIcon) {
    if (item != null) {
      if (activity.navUrls.navurl[i] == null) {
        item.setEnabled(false);
        item.setIcon(disabledIcon);
      } else {
        item.setEnabled(true);
        item.setIcon(enabledIcon);
      }
    }
  }

  @Override
  public void run() {
    // navurl indices: 0 parent, 1 previous, 2 next
    updateItem(0, activity.parentItem,
        R.drawable.ic_action_parent_item, R.drawable.ic_action_parent_item_disabled);
    updateItem(1, activity.previousItem,
        R.drawable.ic_action_previous_item, R.drawable.ic_action_previous_item_disabled);
    updateItem(2, activity.nextItem,
        R.drawable.ic_action_next_item, R.drawable.ic_action_next_item_disabled);
  }
}
