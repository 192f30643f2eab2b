/*
 * Timer task that notifies the view's secondary listeners only if no touch has arrived since the
 * task was created, that is, only if the view's touch count still equals the token captured at
 * that time.
 */
package com.priridor.android;

import java.util.TimerTask;

class DelayedRedrawTask extends TimerTask {
    final AlgebraView view;
    private int token;

    public DelayedRedrawTask(AlgebraView view, int token) {
        this.view = view;
        this.token = token;
    }

    @Override
    public void run() {
        if (view.touchCount == token)
            view.secondaryListeners.notifyListeners(view);
    }
}
