package com.priridor.android;

import android.view.View;

class LongClickShowListener implements View.OnLongClickListener {

/*======================================= LongClickShowListener =====================================*/

final ActivityAlgebra activity;

LongClickShowListener (ActivityAlgebra activity) {
    this.activity = activity;
}

@Override
public boolean onLongClick (View view) {
    // Long press distributes in full; true keeps the short-press action from also running.
    activity.model.distributeLong();
    return true;
}

}
