package com.priridor.android;

import android.view.View;

class LongClickTextListener implements View.OnLongClickListener {

/*========================================= LongClickTextListener ==========================================*/

final ActivityAlgebra activity;

LongClickTextListener (ActivityAlgebra activity) {
    this.activity = activity;
}

@Override
public boolean onLongClick (View view) {
    // Long press moves the term to the far left; returning true keeps the tap action from also firing.
    activity.model.moveLongLeft();
    return true;
}

}
