package com.priridor.android;

import com.cymero.expr.MenuAction;
import com.cymero.expr.UndoEntry;

class UndoAction2 extends MenuAction {
    final ActivityAlgebra activity;
    
    UndoAction2(ActivityAlgebra activity, String label) {
        super(label);
        this.activity = activity; 
    }
    public void run() {
        UndoEntry last;
        
            // Adds the selection (or the expression) as a rule, checked against the derivation's
            // first entry. An empty list does nothing.
            if (activity.algebraView.getUndoList().position() > 0 && (last = activity.algebraView.getUndoList().entryAt(0)) != null) {
                String error = activity.model.addRule(last.text, last.reason);
                if (error != null) {
                    // An error starting with a space is evaluated as history input. Any other
                    // error is reported.
                    if (error.startsWith(" "))
                        activity.evaluateHistoryInput(error);
                    else
                        activity.errorReporter.logMessage(error);
                }
            }
       
    }   
}
