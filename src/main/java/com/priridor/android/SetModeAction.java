/*
 * Menu action that switches the algebra activity into help mode.
 */
package com.priridor.android;

import com.cymero.expr.MenuAction;

class SetModeAction extends MenuAction {
    final ActivityAlgebra activity;
    SetModeAction(ActivityAlgebra a, String label, boolean enabled) {
        super(label, enabled);
        activity = a;
    }

    @Override
    public void run() {
        activity.setHelpMode(true);
    }
}
