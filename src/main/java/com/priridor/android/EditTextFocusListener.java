/*
 * When editing finishes in the input field, help mode is ended and the book reader opens at
 * "input".
 */
package com.priridor.android;

import com.book.core.Listener;

class EditTextFocusListener implements Listener {

/*========================================= EditTextFocusListener =======================================*/

final ActivityAlgebra activity;

EditTextFocusListener (ActivityAlgebra activity) {
    this.activity = activity;
}

public void onEditFinished (EditTextEx editText) {
    // Help mode is cleared first, so it does not carry over to later taps.
    activity.setHelpMode(false);
    activity.openBookReader("input");
}

@Override
public void onChanged (Object edited) {
    onEditFinished((EditTextEx)edited);
}

}
