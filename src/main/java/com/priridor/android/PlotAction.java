package com.priridor.android;

/**
 * Button action whose run plots through the activity. ActionBase skips the background flash for
 * the label "plot".
 */
class PlotAction extends ActionBase {

/*===================================== PlotAction =======================================*/

final ActivityAlgebra activity;

PlotAction (ActivityAlgebra owner, ActivityAlgebra activity, String s) {
    super(owner, s);
    this.activity = activity;
}

@Override
public void run() {
    activity.plot();
}


}
