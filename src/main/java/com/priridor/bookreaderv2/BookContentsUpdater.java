/*
 * Runnable that brings the fragment's drawer toggle indicator in line with the drawer's current
 * state.
 */
package com.priridor.bookreaderv2;

class BookContentsUpdater implements Runnable {
  final BookContentsFragment fragment;
  BookContentsUpdater(BookContentsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    fragment.drawerToggle.syncState();
  }
}
