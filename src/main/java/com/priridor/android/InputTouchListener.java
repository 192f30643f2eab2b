package com.priridor.android;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener on the output area. It opens its help page in help mode and otherwise lets the
 * touch pass through.
 */
class InputTouchListener implements View.OnTouchListener {

/*======================================= InputTouchListener ========================================*/

final ActivityAlgebra activity;

InputTouchListener (ActivityAlgebra activity) {
    this.activity = activity;
}

@SuppressLint("ClickableViewAccessibility")
@Override
public boolean onTouch(View view, MotionEvent event) {
    boolean result;
    // Returning true consumes the touch that opened help. Returning false leaves normal touch
    // handling of the view unchanged.
    if (activity.isHelpMode()) {
        activity.setHelpMode(false);
        activity.openBookReader("output");
        result = true;
    } else
        result = false;
    return result;
}


}
