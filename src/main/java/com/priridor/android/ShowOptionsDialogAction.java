package com.priridor.android;

import com.cymero.expr.MenuAction;

/**
 * Menu action that opens the history dialog. Item clicks in the dialog are handled by a list click
 * listener that holds this action.
 */
class ShowOptionsDialogAction extends MenuAction {

/*=============================== ShowOptionsDialogAction ===================================*/

final ActivityAlgebra activity;

ShowOptionsDialogAction (ActivityAlgebra activity, String s) {
    super(s);
    this.activity = activity;
}

@Override
public void run() {
    ListDialogClickListener clickHandler = new ListDialogClickListener(this);
    // The activity's history is passed directly to the dialog.
    new HistoryDialog(activity.getActivity(), activity.history, clickHandler).show();
}


}
