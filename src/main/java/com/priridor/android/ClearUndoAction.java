/*
 * Menu action that clears the algebra view's undo history and, when auto-save is on, saves
 * straight away.
 */
package com.priridor.android;

import com.cymero.expr.MenuAction;

class ClearUndoAction extends MenuAction {
    final ActivityAlgebra activity;
    ClearUndoAction(ActivityAlgebra a, String label, boolean enabled) {
        super(label, enabled);
        activity = a;
    }

    @Override
    public void run() {
        if (activity.algebraView.autoSave) {
            activity.algebraView.clearUndo();

            // Saving right after clearing keeps the auto-saved file in step with the emptied
            // history.
            activity.saveToFile(null);
        } else {
            activity.algebraView.clearUndo();
        }
    }
}
