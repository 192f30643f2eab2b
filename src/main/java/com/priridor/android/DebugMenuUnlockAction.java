/*
 * Menu action that counts clicks and, on the seventh, reveals the hidden debug menu item with a
 * message.
 */
package com.priridor.android;

import com.cymero.expr.MenuAction;

class DebugMenuUnlockAction extends MenuAction {
    final ActivityAlgebra activity;

    DebugMenuUnlockAction(ActivityAlgebra a, String label, boolean enabled) {
        super(label, enabled);
        activity = a;
    }

    @Override
    public void run() {
        activity.timeClicks++;

        // Equality means it fires only when the count is exactly 7, and not at all if the item is
        // already visible.
        if ( activity.timeClicks == 7 && !activity.debugMenuItem.isVisible()) {
            activity.debugMenuItem.setVisible(true);
            activity.showMessage( "Debug menu enabled" );
        }
    }
}
