/*
 * Dialog button listener that behaves like the back key: it forwards every click to the hosting
 * activity's onBackPressed, whichever button was pressed.
 */
package com.priridor.android;

import android.content.DialogInterface;

class BackPressedListener implements DialogClickListener {

/*===================================== BackPressedListener ======================================*/

final ActivityAlgebra activity;

BackPressedListener (ActivityAlgebra activity) {
    this.activity = activity;
}

@Override
public void onDialogClick (DialogInterface dialog, int which) {
    activity.getActivity().onBackPressed();
}

}
