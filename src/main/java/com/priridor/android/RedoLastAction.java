package com.priridor.android;

import com.cymero.expr.MenuAction;
import com.cymero.expr.UndoEntry;

/**
 * Menu action that takes the last entry of the algebra view's undo list and re-evaluates its text
 * with its recorded reason.
 */
class RedoLastAction extends MenuAction {

/*================================= RedoLastAction =====================================*/

final ActivityAlgebra activity;

RedoLastAction (ActivityAlgebra activity, String s) {
    super(s);
    this.activity = activity;
}

@Override
public void run() {
    UndoEntry undoEntry = activity.algebraView.getUndoList().last();
    // A null entry means the list has no last entry. A message is shown instead of evaluating.
    if (undoEntry != null)
        activity.evaluate(undoEntry.text, false, undoEntry.reason);
    else
        activity.showMessage("Nothing to redo");
}


}
