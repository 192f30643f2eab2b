/*
 * Passes the edited expression to the activity model's modifySelected, reaching the activity
 * through the owning ReplaceAction.
 */
package com.priridor.android;

import com.c.a.expr.Expr;

class ReplaceCallback implements EquationConsumer {
    final ReplaceAction action;

    ReplaceCallback(ReplaceAction action) {
        this.action = action;
    }
    public void onResult(Expr result) {
        action.activity.model.modifySelected(result);
    }
}
