package com.priridor.android;

import com.cymero.expr.MenuAction;
import com.cymero.expr.UndoEntry;

/**
 * Menu action that steps back one entry in the algebra view's undo list and re-evaluates that
 * entry's text with its recorded reason.
 */
class UndoAction extends MenuAction {

/*================================= UndoAction =====================================*/

final ActivityAlgebra activity;

UndoAction (ActivityAlgebra activity, String s) {
    super(s);
    this.activity = activity;
}

@Override
public void run() {
    UndoEntry undoEntry = activity.algebraView.getUndoList().undo();
    // A null entry means there is nothing to undo, so a message is shown and the current
    // expression is left as it is.
    if (undoEntry != null) {
        String text = undoEntry.text;
        activity.evaluate(text, false, undoEntry.reason);
    } else
        activity.showMessage("Nothing to undo");
}


}
