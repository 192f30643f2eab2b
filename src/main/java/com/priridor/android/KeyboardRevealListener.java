/*
 * When called while the keyboard view is not yet visible, moves the header and input field up by
 * 300 pixels. It also sets the input field's text to its own value and then shows the keyboard. It
 * works directly on ActivityAlgebra's fields.
 */
package com.priridor.android;

import android.view.View;

class KeyboardRevealListener implements VisibilityListener {
    final ActivityAlgebra activity;
    
    KeyboardRevealListener(ActivityAlgebra activity) {
        this.activity = activity;
    }
    public void onVisibilityChanged(View field, boolean visible) {
        if (activity.keyboardHelper.getKeyboardView().getVisibility() != View.VISIBLE) {
            activity.headerView.setTop(activity.headerView.getTop() - 300);
            activity.inputField.setTop(activity.inputField.getTop() - 300);
            activity.inputField.setText(activity.inputField.getText().toString());   
        	activity.keyboardHelper.getKeyboardView().setVisibility(View.VISIBLE);
        }
    }   
}
