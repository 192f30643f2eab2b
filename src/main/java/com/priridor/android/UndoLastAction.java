package com.priridor.android;

import com.cymero.expr.MenuAction;
import com.cymero.expr.UndoEntry;

/**
 * Menu action that rewinds the algebra view's undo list to its first entry and re-evaluates that
 * entry's text with its recorded reason.
 */
class UndoLastAction extends MenuAction {

/*================================= UndoLastAction =====================================*/

final ActivityAlgebra activity;

UndoLastAction (ActivityAlgebra activity, String s) {
    super(s);
    this.activity = activity;
}

@Override
public void run() {
    UndoEntry undoEntry = activity.algebraView.getUndoList().undoToFirst();
    // A null entry from undoToFirst means there is nothing to rewind, so only a message is shown.
    if (undoEntry != null) {
        String string = undoEntry.text;
        activity.evaluate(string, false, undoEntry.reason);
    } else
        activity.showMessage("Nothing to undo");
}


}
