package com.priridor.android;

import android.view.View;

/**
 * A long press on this view simplifies the whole model rather than only the selection.
 */
class LongClickGroupListener implements View.OnLongClickListener {

/*======================================= LongClickGroupListener =====================================*/

final ActivityAlgebra activity;

LongClickGroupListener (ActivityAlgebra activity) {
    this.activity = activity;
}

@Override
public boolean onLongClick (View view) {
    activity.model.simplifyModel();
    // Returning true consumes the long press, so no click follows it.
    return true;
}

}
