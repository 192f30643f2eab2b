package com.priridor.android;

/**
 * Timed action whose run moves the model selection up.
 */
class SimplifyAction extends TimedActionBase {

/*=================================== SimplifyAction ======================================*/

final ActivityAlgebra activity;

SimplifyAction (ActivityAlgebra owner, ActivityAlgebra activity, String s) {
    super(owner, s);
    this.activity = activity;
}

@Override
public void run() {
    activity.model.moveUp();
}


}
