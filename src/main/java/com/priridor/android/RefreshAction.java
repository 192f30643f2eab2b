package com.priridor.android;

import com.cymero.expr.MenuAction;

/**
 * Menu action whose run recomputes the activity's display size. The string and boolean are passed
 * to MenuAction.
 */
class RefreshAction extends MenuAction {

/*================================== RefreshAction ====================================*/

final ActivityAlgebra activity;

RefreshAction (ActivityAlgebra activity, String s, boolean b) {
    super(s, b);
    this.activity = activity;
}

@Override
public void run() {
    activity.updateDisplaySize();
}


}
