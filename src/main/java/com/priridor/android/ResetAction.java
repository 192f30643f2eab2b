/*
 * Menu action whose only step is calling the activity's openHelpScreen.
 */
package com.priridor.android;

import com.cymero.expr.MenuAction;

class ResetAction extends MenuAction {
    final ActivityAlgebra activity;
    
    ResetAction(ActivityAlgebra activity, String label) {
        super(label);
        this.activity = activity; 
    }
    public void run() {
       activity.openHelpScreen();        
    }    
}
