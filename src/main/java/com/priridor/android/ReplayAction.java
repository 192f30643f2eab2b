/*
 * Menu action that hands the view's undo list to ActivityReplay through a static field, then
 * starts that activity for a result.
 */
package com.priridor.android;

import android.content.Intent;

import com.cymero.expr.MenuAction;

class ReplayAction extends MenuAction {
    final ActivityAlgebra activity;

    ReplayAction(ActivityAlgebra a, String label) {
        super(label);
        activity = a;
    }

    @Override
    public void run() {
        // The static field holds the very list reference getUndoList returns, not one packed into
        // the intent.
        ActivityReplay.replayData = activity.algebraView.getUndoList();
        final Intent intent = new Intent( activity.getActivity(), ActivityReplay.class );
        activity.activityDepth++;
        activity.getActivity().startActivityForResult(intent, ActivityReplay.resultCancel);
    }
}
