/*
 * Timer task that changes a view's background colour. It runs on the timer thread but only posts
 * the change to the UI thread.
 */
package com.priridor.android;

import android.view.View;

import java.util.TimerTask;

class ColorFlashTask extends TimerTask {

/*===================================== ColorFlashTask =======================================*/

final ActivityAlgebra activity;

View view;
int color;

public ColorFlashTask (ActivityAlgebra activity, View view, int color) {
    this.activity = activity;
    this.view = view;
    this.color = color;
}

/**
 * Android views may only be changed on the UI thread. This single runnable is therefore reused for
 * every run of the task.
 */
Runnable repaintRunnable = new ColorFlashRunnable(this);

@Override
public void run() {
    activity.getActivity().runOnUiThread(repaintRunnable);
}

}
