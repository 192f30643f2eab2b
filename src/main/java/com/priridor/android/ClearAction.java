/*
 * Menu action whose run toggles the activity's labels. The string and boolean are passed unchanged
 * to MenuAction.
 */
package com.priridor.android;

import com.cymero.expr.MenuAction;

class ClearAction extends MenuAction {

/*==================================== ClearAction =====================================*/

final ActivityAlgebra activity;

ClearAction (ActivityAlgebra activity, String s, boolean b) {
    super(s, b);
    this.activity = activity;
}

@Override
public void run() {
    activity.toggleLabels();
}

}
