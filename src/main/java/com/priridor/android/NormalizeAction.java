package com.priridor.android;

/**
 * Timed action whose run normalizes the whole model.
 */
class NormalizeAction extends TimedActionBase {

/*==================================== NormalizeAction ======================================*/

final ActivityAlgebra activity;

NormalizeAction (ActivityAlgebra owner, ActivityAlgebra activity, String s) {
    super(owner, s);
    this.activity = activity;
}

@Override
public void run() {
    activity.model.normalizeModel();
}


}
