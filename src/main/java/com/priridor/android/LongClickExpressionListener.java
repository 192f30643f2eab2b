package com.priridor.android;

import android.view.View;

/**
 * A long press on this view runs the activity's redo-all action through runAction.
 */
class LongClickExpressionListener implements View.OnLongClickListener {

/*======================================= LongClickExpressionListener ======================================*/

final ActivityAlgebra activity;

LongClickExpressionListener (ActivityAlgebra activity) {
    this.activity = activity;
}

@Override
public boolean onLongClick (View view) {
    activity.runAction(activity.redoAllAction);
    // Returning true consumes the long press, so no click follows it.
    return true;
}

}
