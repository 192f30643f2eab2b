/*
 * Shows editor error messages in a dialog titled "Problem".
 */
package com.priridor.android;

import com.cymero.expr.EditorListener;

class ErrorMessageListener implements EditorListener {

/*================================= ErrorMessageListener ======================================*/

final ActivityAlgebra activity;

ErrorMessageListener (ActivityAlgebra activity) {
    this.activity = activity;
}

@Override
public void onChanged(Object object) {
    // The changed object must be the message String; any other type throws ClassCastException.
    showError((String)object);
}

public void showError (String errorMessage) {
    AlertDialogs.showMessage(activity.getActivity(), "Problem", errorMessage);
}

}
