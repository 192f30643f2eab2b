/*
 * Timed action whose run calls the activity's undo action through runAction. TimedActionBase
 * supplies the help, pending and timing handling.
 */
package com.priridor.android;

class DisplayAction extends TimedActionBase {

/*====================================== DisplayAction ====================================*/

final ActivityAlgebra activity;

DisplayAction (ActivityAlgebra owner, ActivityAlgebra activity, String s, boolean b) {
    super(owner, s, b);
    this.activity = activity;
}

@Override
public void run() {
    activity.runAction(activity.undoAction);
}

}
