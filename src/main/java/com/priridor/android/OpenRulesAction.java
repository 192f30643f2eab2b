/*
 * Menu action that starts ActivityRules for a result under ActivityRules.requestCode, with the
 * extra "rules" set to "transforms". Before starting, it increments the algebra activity's
 * activityDepth counter.
 */
package com.priridor.android;

import android.content.Intent;

import com.cymero.expr.MenuAction;

class OpenRulesAction extends MenuAction {
    final ActivityAlgebra activity;

    OpenRulesAction(ActivityAlgebra activity, String label) {
       super(label);
        this.activity = activity;
    }
    @Override 
    public void run() {
        final Intent intent = new Intent(activity.getActivity(), ActivityRules.class);
        intent.putExtra("rules", "transforms");
        activity.activityDepth++; 
        activity.getActivity().startActivityForResult(intent, ActivityRules.requestCode);        
    }    
}
