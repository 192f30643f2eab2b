package com.priridor.android;

/**
 * Timed action whose run calls the activity's redo action through runAction. TimedActionBase
 * supplies the help, pending and timing handling.
 */
class ExpressionAction extends TimedActionBase {

/*==================================== ExpressionAction ====================================*/

final ActivityAlgebra activity;

ExpressionAction (ActivityAlgebra owner, ActivityAlgebra activity, String s, boolean b) {
    super(owner, s, b);
    this.activity = activity;
}

@Override
public void run() {
    activity.runAction(activity.redoAction);
}

}
