/*
 * Menu action whose only job is to make the algebra activity open its reader.
 */
package com.priridor.android;

import com.cymero.expr.MenuAction;

class LoadAction extends MenuAction {
    final ActivityAlgebra activity;

    LoadAction(ActivityAlgebra a, String label, boolean enabled) {
        super(label, enabled);
        activity = a;
    }

    @Override
    public void run() {
        activity.openReader();
    }
}
