/*
 * Button action whose run applies the activity's current selection.
 */
package com.priridor.android;

class ComputeAction extends ActionBase {

/*=================================== ComputeAction ======================================*/

final ActivityAlgebra activity;

ComputeAction (ActivityAlgebra owner, ActivityAlgebra activity, String s) {
    super(owner, s);
    this.activity = activity;
}

@Override
public void run() {
    activity.applySelection();
}


}
