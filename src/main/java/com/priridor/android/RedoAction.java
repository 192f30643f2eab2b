package com.priridor.android;

import com.cymero.expr.MenuAction;
import com.cymero.expr.UndoEntry;

/**
 * Menu action that steps forward one entry in the algebra view's undo list and re-evaluates that
 * entry's text with its recorded reason.
 */
class RedoAction extends MenuAction {

/*================================= RedoAction =====================================*/

final ActivityAlgebra activity;

RedoAction (ActivityAlgebra activity, String s) {
    super(s);
    this.activity = activity;
}

@Override
public void run() {
    UndoEntry undoEntry = activity.algebraView.getUndoList().redo();
    // A null entry means there is nothing to redo, so only a message is shown and nothing is
    // evaluated.
    if (undoEntry != null)
        activity.evaluate(undoEntry.text, false, undoEntry.reason);
    else
        activity.showMessage("Nothing to redo");
}

}
