/*
 * Base for actions that also act as click listeners and time their own runs. A tap first restores
 * low-profile UI. In help mode it opens the reader at the action's label. Otherwise the tap may be
 * absorbed as a pending action, or run() is timed and the duration shown. Exceptions are sent to
 * the error reporter, as in ActionBase.
 */
package com.priridor.android;

import android.view.View;

import com.cymero.expr.MenuAction;
import com.book.algebra.platform.ImmersiveUi;

abstract class TimedActionBase extends MenuAction implements View.OnClickListener {

/*================================= TimedActionBase ======================================*/

String name;
/**
 * Set by the constructor: true from the two-argument form, or the given flag from the
 * three-argument form.
 */
boolean enabled2;
final ActivityAlgebra activity;

public TimedActionBase (ActivityAlgebra activity, String name) {
    super(name);
    this.activity = activity;
    this.name = name;
    this.enabled2 = true;
}

public TimedActionBase (ActivityAlgebra activity, String name, boolean enabled) {
    super(name);
    this.activity = activity;
    this.name = name;
    this.enabled2 = enabled;
}

@Override
public synchronized void onClick(View view) {
    try {
        ImmersiveUi.enableLowProfile(activity.getActivity());
        if (activity.isHelpMode()) {
            activity.setHelpMode(false);
            activity.openBookReader(label);
        } else {
            // When removePendingAction returns true for this action, the tap ends here, with no
            // run and no time shown.
            if (activity.removePendingAction(this))
                return;
            long t0 = System.nanoTime();
            run();
            // Only run() is timed, in nanoseconds. For example, t0 = 1,000,000 and an end of
            // 4,500,000 give 3,500,000 to setTimeDisplay.
            long dt = System.nanoTime() - t0;
            activity.setTimeDisplay(dt);
        }
    } catch (Exception e) {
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
