/*
 * Menu action that expands the algebra view for editing and marks the activity dirty.
 */
package com.priridor.android;

import com.cymero.expr.MenuAction;

class EnableEditingAction extends MenuAction {

/*================================= EnableEditingAction =====================================*/

final ActivityAlgebra activity;

EnableEditingAction (ActivityAlgebra activity, String s, boolean b) {
    super(s, b);
    this.activity = activity;
}

@Override
public void run() {
    activity.algebraView.setExpanded(true);
    activity.dirty = true;
}

}
