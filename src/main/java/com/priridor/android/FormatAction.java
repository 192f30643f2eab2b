package com.priridor.android;

/**
 * Button action whose run formats the activity's input.
 */
class FormatAction extends ActionBase {

/*===================================== FormatAction =======================================*/

final ActivityAlgebra activity;

FormatAction (ActivityAlgebra owner, ActivityAlgebra activity, String s) {
    super(owner, s);
    this.activity = activity;
}

@Override
public void run() {
    activity.formatInput();
}

}
