package com.priridor.android;

/**
 * Timed action whose run factors the selected part of the model.
 */
class LayoutAction extends TimedActionBase {

/*===================================== LayoutAction =======================================*/

final ActivityAlgebra activity;

LayoutAction (ActivityAlgebra owner, ActivityAlgebra activity, String s) {
    super(owner, s);
    this.activity = activity;
}

@Override
public void run() {
    activity.model.factorSelected();
}


}
