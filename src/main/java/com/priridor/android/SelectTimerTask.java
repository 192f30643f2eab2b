/*
 * Timer task that passes the view's update task to the UI thread, and skips it when the view has
 * no activity attached.
 */
package com.priridor.android;

import java.util.TimerTask;

class SelectTimerTask extends TimerTask {
    final AlgebraView view;

    SelectTimerTask(AlgebraView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.activity != null) {
            view.activity.runOnUiThread(view.updateTask);
        }
    }
}
