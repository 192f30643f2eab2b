/*
 * Menu action that, when run, makes the owning algebra activity send mail.
 */
package com.priridor.android;

import com.cymero.expr.MenuAction;

class ActivityCallAction extends MenuAction {
    final ActivityAlgebra activity;

    ActivityCallAction(ActivityAlgebra a, String label) {
        super(label);
        activity = a;
    }

    @Override
    public void run() {
        activity.sendMail();
    }
}
