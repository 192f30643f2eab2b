package com.priridor.android;

import android.view.View;

/**
 * A long press on this view runs the activity's undo-all action through runAction.
 */
class LongClickDisplayListener implements View.OnLongClickListener {

/*======================================= LongClickDisplayListener ======================================*/

final ActivityAlgebra activity;

LongClickDisplayListener (ActivityAlgebra activity) {
    this.activity = activity;
}

@Override
public boolean onLongClick (View view) {
    activity.runAction(activity.undoAllAction);
    // Returning true consumes the long press, so no click follows it.
    return true;
}

}
