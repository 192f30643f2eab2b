/*
 * Sets the task's view to the task's colour when posted to the UI thread.
 */
package com.priridor.android;

class ColorFlashRunnable implements Runnable {

/*================================= ColorFlashRunnable ======================================*/

final ColorFlashTask task;

ColorFlashRunnable (ColorFlashTask task) {
    this.task = task;
}

@Override
public void run () {
    task.view.setBackgroundColor(task.color);
}

}
