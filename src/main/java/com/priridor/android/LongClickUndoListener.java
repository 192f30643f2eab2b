package com.priridor.android;

import android.view.View;

class LongClickUndoListener implements View.OnLongClickListener {

/*===================================== LongClickUndoListener ======================================*/

final ActivityAlgebra activity;

LongClickUndoListener (ActivityAlgebra activity) {
    this.activity = activity;
}

@Override
public boolean onLongClick (View view) {
    // Long press moves the term to the far right; returning true consumes the event.
    activity.model.moveLongRight();
    return true;
}

}
