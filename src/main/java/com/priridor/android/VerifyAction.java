package com.priridor.android;

/**
 * Timed action whose run moves the model selection down.
 */
class VerifyAction extends TimedActionBase {

/*==================================== VerifyAction ======================================*/

final ActivityAlgebra activity;

VerifyAction (ActivityAlgebra owner, ActivityAlgebra activity, String s) {
    super(owner, s);
    this.activity = activity;
}

@Override
public void run() {
    activity.model.moveDown();
}

}
