/*
 * Menu action that opens an ExpressionEditDialog titled "Replacement expression", started with
 * "?". It uses the keyboard layout chosen by keyboardSize, and ReplaceCallback receives the
 * result.
 */
package com.priridor.android;

import com.cymero.expr.MenuAction;

class ReplaceAction extends MenuAction {
    final ActivityAlgebra activity;

    ReplaceAction(ActivityAlgebra activity, String label) {
        super(label);
        this.activity = activity;
    }
    @Override
    public void run() {
        new ExpressionEditDialog(activity.getActivity(), "Replacement expression", new ReplaceCallback(this), activity.keyboardLayouts[activity.keyboardSize]).showEditDialog("?"); 
    }
}
