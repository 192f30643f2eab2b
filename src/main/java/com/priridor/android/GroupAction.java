package com.priridor.android;

/**
 * Timed action whose run simplifies the selected part of the model.
 */
class GroupAction extends TimedActionBase {

/*==================================== GroupAction ======================================*/

final ActivityAlgebra activity;

GroupAction (ActivityAlgebra owner, ActivityAlgebra activity, String s) {
    super(owner, s);
    this.activity = activity;
}

@Override
public void run() {
    activity.model.simplifySelected();
}


}
