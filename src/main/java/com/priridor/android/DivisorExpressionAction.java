/*
 * Menu action that opens an expression editor titled "Divisor expression" with the current
 * keyboard layout; the entered expression goes to DivisorExpressionListener, which divides the
 * model by it.
 */
package com.priridor.android;

import com.cymero.expr.MenuAction;

class DivisorExpressionAction extends MenuAction {
    final ActivityAlgebra activity;

    DivisorExpressionAction(ActivityAlgebra a, String label) {
        super(label);
        activity = a;
    }

    @Override
    public void run() {
        final ExpressionEditDialog dialog;

        dialog = new ExpressionEditDialog( activity.getActivity(),
                "Divisor expression",
                new DivisorExpressionListener(this),
                activity.keyboardLayouts[activity.keyboardSize]);
        dialog.showEditDialog("");
    }
}
