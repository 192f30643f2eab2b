/*
 * Relays a tapped contents row's position to the fragment's selectItem, which checks that row,
 * closes the drawer and reports the page selection.
 */
package com.priridor.bookreaderv2;

import android.view.View;
import android.widget.AdapterView;

class ContentsItemClickListener implements AdapterView.OnItemClickListener {
    final BookContentsFragment fragment;

    ContentsItemClickListener(BookContentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick( AdapterView parent, View view, int position, long id ) {
        fragment.selectItem( position );
    }

}
