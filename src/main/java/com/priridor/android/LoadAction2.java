/*
 * Menu action that opens a RegressionTestDialog with false as its second argument; SaveAction
 * passes true.
 */
package com.priridor.android;

import com.cymero.expr.MenuAction;

class LoadAction2 extends MenuAction {
    final ActivityAlgebra activity;
    
    LoadAction2(ActivityAlgebra activity, String label) {
        super(label);
        this.activity = activity;        
    }
    @Override
    public void run() {
        new RegressionTestDialog(activity.getActivity(), false).show();      
    }    
}
