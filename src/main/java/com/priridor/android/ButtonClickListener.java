/*
 * Listener for the button bound to the activity's current action. It either opens that action's
 * help page or runs the action.
 */
package com.priridor.android;

import android.view.View;

import com.book.algebra.platform.ImmersiveUi;

class ButtonClickListener implements View.OnClickListener {

/*===================================== ButtonClickListener ===========================================*/

final ActivityAlgebra activity;

ButtonClickListener (ActivityAlgebra activity) {
    this.activity = activity;
}

@Override
public void onClick (View view) {
    // When there is no current action, a tap does nothing.
    if (activity.currentAction != null) {
        if (activity.isHelpMode()) {
            activity.setHelpMode(false);
            activity.openBookReader(activity.currentAction.label);
        } else {
            // Low profile is restored before the action runs, so the system bars stay dimmed while
            // it executes.
            ImmersiveUi.enableLowProfile(activity.getActivity());
            activity.runAction(activity.currentAction);
        }
    }
}

}
