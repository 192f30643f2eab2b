/*
 * Switches the on-screen keyboard to the next layout in the activity's list, wrapping around at
 * the end. The keyboard is hidden first if it is showing. The new layout is then loaded into the
 * same keyboard view, and the input listener is told the view is visible.
 */
package com.priridor.android;

import android.inputmethodservice.Keyboard;
import android.view.View;

import com.book.algebra.platform.ImmersiveUi;

class CycleKeyboardClickListener implements ClickListener {

/*===================================== CycleKeyboardClickListener ======================================*/

final ActivityAlgebra activity;

CycleKeyboardClickListener (ActivityAlgebra activity) {
    this.activity = activity;
}

@Override
public void onSubmit (View view) {
    if (activity.keyboardHelper.getKeyboardView().getVisibility() != View.GONE) {
        activity.keyboardHelper.getKeyboardView().setVisibility(View.GONE);
        ImmersiveUi.enableLowProfile(activity.getActivity());
    }
    // The index wraps around. With three layouts, successive taps give 1, 2, 0, 1 and so on. An
    // empty layout array would make this modulo throw ArithmeticException.
    activity.keyboardSize = (activity.keyboardSize + 1) % activity.keyboardLayouts.length;
    Keyboard keyboard2 = new Keyboard(activity.getActivity(), activity.keyboardLayouts[activity.keyboardSize]);
    activity.keyboardHelper.reloadKeyboard(keyboard2);
    // The change is reported as visible after the reload, so the listener reacts to the new
    // layout.
    activity.inputListener.onVisibilityChanged(view, true);
}


}
