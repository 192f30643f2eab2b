/*
 * Menu action that passes the algebra view's registry and models to the activity's
 * plotExpressions.
 */
package com.priridor.android;

import com.cymero.expr.MenuAction;

class ReloadAction extends MenuAction {
    final ActivityAlgebra activity;
    
    ReloadAction(ActivityAlgebra activity, String label) {
        super(label);
        this.activity = activity; 
    }
    public void run() {
        activity.plotExpressions(activity.algebraView.getRegistry(),
                                 activity.algebraView.getModels());               
    }
}
