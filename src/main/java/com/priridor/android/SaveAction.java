package com.priridor.android;

import com.cymero.expr.MenuAction;

class SaveAction extends MenuAction {
    final ActivityAlgebra activity;
    
    SaveAction(ActivityAlgebra activity, String label) {
        super(label);
        this.activity = activity;        
    }
    @Override
    public void run() {
        // Passes true. LoadAction2 opens the same dialog with false.
        new RegressionTestDialog(activity.getActivity(), true).show();      
    }
}
