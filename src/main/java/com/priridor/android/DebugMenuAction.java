/*
 * Menu action that hides the debug menu item and shows a confirmation message.
 */
package com.priridor.android;

import com.cymero.expr.MenuAction;

class DebugMenuAction extends MenuAction {

/*================================= DebugMenuAction =====================================*/

final ActivityAlgebra activity;

DebugMenuAction (ActivityAlgebra activity, String s, boolean b) {
    super(s, b);
    this.activity = activity;
}

@Override
public void run() {
    // An item that is already hidden is left alone, and no message is shown.
    if (activity.debugMenuItem.isVisible()) {
        activity.debugMenuItem.setVisible(false);
        activity.showMessage("Debug menu disabled");
    }
}


}
