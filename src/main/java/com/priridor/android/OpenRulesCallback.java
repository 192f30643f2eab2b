/*
 * Menu action that opens ActivityRules for substitutions and raises the algebra activity's depth
 * counter before starting it for a result.
 */
package com.priridor.android;

import android.content.Intent;

import com.cymero.expr.MenuAction;

class OpenRulesCallback extends MenuAction {
	final ActivityAlgebra activity;
	
	OpenRulesCallback(ActivityAlgebra activity, String title) {
		super(title);
		
		this.activity = activity;
	}
	
	@Override public void run() {
		Intent intent = new Intent(activity.getActivity(), ActivityRules.class);
	    intent.putExtra("rules", "substitutions");
	    
	    activity.activityDepth++;
	    
	    activity.getActivity().startActivityForResult(intent, ActivityRules.requestCode);
	}
}
