/*
 * Keyboard submit key: hides the on-screen keyboard if it is showing, then evaluates the input as
 * a "from input" history entry.
 */
package com.priridor.android;

import android.view.View;

import com.book.algebra.platform.ImmersiveUi;

class HideKeyboardClickListener implements ClickListener {

/*===================================== HideKeyboardClickListener ======================================*/

final ActivityAlgebra activity;

HideKeyboardClickListener (ActivityAlgebra activity) {
    this.activity = activity;
}

@Override
public void onSubmit(View view) {
    // The low-profile call is made only when the keyboard was actually hidden here.
    if (activity.keyboardHelper.getKeyboardView().getVisibility() != View.GONE) {
        activity.keyboardHelper.getKeyboardView().setVisibility(View.GONE);
        ImmersiveUi.enableLowProfile(activity.getActivity());
    }
    activity.evaluateHistoryInput("from input");
}

}
