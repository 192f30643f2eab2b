package com.priridor.android;

import com.cymero.expr.EditorObserver;
import com.cymero.expr.ExpressionEditor;

/**
 * Mirrors the expression editor into the header view: every change notification replaces the
 * header text with the editor's toString().
 */
class ResultTextListener implements EditorObserver {

/*================================= ResultTextListener ======================================*/

final ActivityAlgebra activity;

ResultTextListener (ActivityAlgebra activity) {
    this.activity = activity;
}

public void showResult (ExpressionEditor expressionEditor) {
    activity.headerView.setText(expressionEditor.toString());
}

@Override
public void onChanged(Object object) {
    // The notified object must be an ExpressionEditor, or the cast throws ClassCastException.
    showResult((ExpressionEditor)object);
}

}
