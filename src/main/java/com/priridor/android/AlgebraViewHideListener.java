/*
 * Hides the on-screen keyboard when the algebra view reports it was hidden, and restores
 * low-profile system UI. The activity shares the keyboard with several other listeners.
 */
package com.priridor.android;

import android.view.View;

import com.book.core.Listener;
import com.book.algebra.platform.ImmersiveUi;

class AlgebraViewHideListener implements Listener {

/*======================================= AlgebraViewHideListener =======================================*/

final ActivityAlgebra activity;

AlgebraViewHideListener (ActivityAlgebra activity) {
    this.activity = activity;
}

public void onAlgebraViewHidden (AlgebraView algebraView) {
    // Only a keyboard that is still showing is hidden, and only then is low profile re-enabled. A
    // keyboard that is already gone leaves the system UI untouched.
    if (activity.keyboardHelper.getKeyboardView().getVisibility() != View.GONE) {
        activity.keyboardHelper.getKeyboardView().setVisibility(View.GONE);
        ImmersiveUi.enableLowProfile(activity.getActivity());
    }
}

@Override
public void onChanged (Object object) {
    // The listener contract passes an Object, and anything but an AlgebraView throws
    // ClassCastException here.
    onAlgebraViewHidden((AlgebraView)object);
}


}
