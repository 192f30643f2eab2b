/*
 * Clears the view's pending-hold flag before requesting a redraw, so invalidate runs with the hold
 * already lifted.
 */
package com.priridor.android;

class InvalidateRunnable implements Runnable {
    final AlgebraView view;

    InvalidateRunnable(AlgebraView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.holdPending = false;
        view.invalidate();
    }
}
