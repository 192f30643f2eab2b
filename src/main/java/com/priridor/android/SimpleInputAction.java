package com.priridor.android;

/**
 * Button action whose run evaluates the input as a "from input" history entry, without committing
 * an edit first.
 */
class SimpleInputAction extends ActionBase {

/*================================= SimpleInputAction ======================================*/

final ActivityAlgebra activity;

SimpleInputAction (ActivityAlgebra owner, ActivityAlgebra activity, String s) {
    super(owner, s);
    this.activity = activity;
}

@Override
public void run() {
    activity.evaluateHistoryInput("from input");
}

}
