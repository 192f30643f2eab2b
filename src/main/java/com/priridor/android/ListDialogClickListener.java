/*
 * Dialog click handler: a non-negative position loads that history entry, and a negative value,
 * such as a dialog button code, replays the history.
 */
package com.priridor.android;

import android.content.DialogInterface;

class ListDialogClickListener implements DialogInterface.OnClickListener {

    final ShowOptionsDialogAction owner;

    ListDialogClickListener(ShowOptionsDialogAction owner) {
	this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	if (which >= 0)
	    owner.activity.loadHistoryEntry(which);
	else
	    owner.activity.replayHistory();
    }

}
