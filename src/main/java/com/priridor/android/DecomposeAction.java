/*
 * Menu action that asks the model to decompose the selected expression and, if that yields a
 * result, restarts the view from it with an empty undo list, tagged "decomp".
 */
package com.priridor.android;

import com.cymero.expr.MenuAction;
import com.c.a.expr.Expr;

class DecomposeAction extends MenuAction {
    final ActivityAlgebra activity;

    DecomposeAction(ActivityAlgebra a, String label) {
        super(label);
        activity = a;
    }

    @Override
    public void run() {
        Expr exp = activity.algebraView.getModel().decomposeExpression(activity.algebraView.getSelected());
        if (exp != null) {
            activity.algebraView.reset();
            activity.algebraView.getUndoList().clear();
            activity.evaluate(exp.toString(), true, "decomp");
        }
    }
}
