package com.priridor.android;

/**
 * Timed action whose run distributes over the selected part of the model.
 */
class ShowAction extends TimedActionBase {

/*==================================== ShowAction ======================================*/

final ActivityAlgebra activity;

ShowAction (ActivityAlgebra owner, ActivityAlgebra activity, String s) {
    super(owner, s);
    this.activity = activity;
}

@Override
public void run() {
    activity.model.distributeSelected();
}


}
