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
    // Long press runs verifyAll; returning true consumes the event.
    activity.model.verifyAll();
    return true;
}

}
