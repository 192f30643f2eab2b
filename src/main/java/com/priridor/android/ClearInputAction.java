/*
 * Commits the algebra view's pending edit, then evaluates the input as a history entry tagged
 * "from input".
 */
package com.priridor.android;

class ClearInputAction extends ActionBase {

/*================================= ClearInputAction =====================================*/

final ActivityAlgebra activity;

ClearInputAction (ActivityAlgebra owner, ActivityAlgebra activity, String s) {
    super(owner, s);
    this.activity = activity;
}

@Override
public void run() {
    // The commit comes before evaluation, so the edit is already applied to the view when the
    // input is evaluated.
    activity.algebraView.commitEdit();
    activity.evaluateHistoryInput("from input");
}

}
