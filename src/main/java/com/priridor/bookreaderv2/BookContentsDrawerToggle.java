/*
 * Extends the support drawer toggle so that opening or closing the contents drawer rebuilds the
 * host activity's options menu. The first opening also sets the fragment's userLearnedDrawer flag
 * and stores true under "navigation_drawer_learned" in the default shared preferences. Both
 * callbacks stop after the base call when the fragment is no longer added, so getActivity() is
 * never used while it is detached.
 */
package com.priridor.bookreaderv2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class BookContentsDrawerToggle extends ActionBarDrawerToggle {

  final BookContentsFragment fragment;

  BookContentsDrawerToggle(BookContentsFragment fragment, Activity host, DrawerLayout drawerLayout,
      int toggleDrawerResId, int openDrawerDescResId, int closeDrawerDescResId) {
    super(host, drawerLayout, toggleDrawerResId, openDrawerDescResId, closeDrawerDescResId);
    this.fragment = fragment;
  }

  @Override
  public void onDrawerOpened(View drawerView) {
    super.onDrawerOpened(drawerView);
    if (!fragment.isAdded()) {
      return;
    }

    // Remember that the user has opened the drawer once
    if (!fragment.userLearnedDrawer) {
      // The in-memory flag is set first, so later openings skip the preference write.
      fragment.userLearnedDrawer = true;
      SharedPreferences sp =
          PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
      sp.edit().putBoolean("navigation_drawer_learned", true).apply();
    }

    fragment.getActivity().invalidateOptionsMenu();
  }

  @Override
  public void onDrawerClosed(View drawerView) {
    super.onDrawerClosed(drawerView);
    if (!fragment.isAdded()) {
      return;
    }

    fragment.getActivity().invalidateOptionsMenu();
  }
}
