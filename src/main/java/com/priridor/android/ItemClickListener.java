/*
 * Passes a list row click in a DialogBuilder dialog to itemListener, with the row position as
 * which. It closes the dialog whether or not a listener is set.
 */
package com.priridor.android;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final DialogBuilder builder;

	ItemClickListener(DialogBuilder dialogBuilder) {
		this.builder = dialogBuilder;
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View selectedView, int position, long id) {
		if (this.builder.itemListener != null) {
			this.builder.itemListener.onDialogClick(this.builder.dialog, position);
		}
		this.builder.dialog.dismiss();
	};
}
