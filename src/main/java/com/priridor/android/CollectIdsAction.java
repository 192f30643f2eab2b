/*
 * Menu action that gathers the label of every registered menu action into a set, passes the set to
 * the controller's help-reference check, then runs the reset action.
 */
package com.priridor.android;

import java.util.Collection;
import java.util.HashSet;

import com.cymero.expr.MenuAction;

class CollectIdsAction extends MenuAction {
    final ActivityAlgebra activity;

    CollectIdsAction(ActivityAlgebra a, String label) {
        super(label);
        activity = a;
    }

    @Override
    public void run() {
        // A set, so two actions with the same label count once.
        HashSet<String> ids = new HashSet<String>();
        for (MenuAction action : (Collection<MenuAction>) activity.actionMap.values()) {
            ids.add(action.label);
        }
        activity.controller.checkHelpReferences(ids);
        activity.resetAction.run();
    }
}
