/*
 * Base for actions that also act as button click listeners. A tap in help mode opens the book
 * reader at the action's label. Otherwise it flashes the button, except for "plot", and calls
 * run(). Exceptions from either path are caught and sent to the activity's error reporter.
 */
package com.priridor.android;

import android.view.View;

import com.cymero.expr.MenuAction;

abstract class ActionBase extends MenuAction implements View.OnClickListener {

/*================================= ActionBase ======================================*/

String name;
final ActivityAlgebra activity;

public ActionBase (ActivityAlgebra activity, String name) {
    super(name);
    this.name = name;
    this.activity = activity;
}

@Override
public void onClick(View view) {
    try {
        // Help mode is turned off before the reader opens, so the next tap on any control runs
        // normally.
        if (activity.isHelpMode()) {
            activity.setHelpMode(false);
            activity.openBookReader(label);
        } else {
            if (!label.equals("plot"))
                activity.flashBackground(view);
            run();
        }
    } catch (Exception e) {
        // A NullPointerException is logged as text built from its stack frames, one per line.
        // Every other exception goes to logException.
        if (e instanceof NullPointerException) {
            String msg = "NullPointerException";
            for (StackTraceElement element : e.getStackTrace()) {
                msg += "\n" + element.toString();
            }
            activity.errorReporter.logMessage(msg);
        }
        else
            activity.errorReporter.logException(e);
    }
}


}
