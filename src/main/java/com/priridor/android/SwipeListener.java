package com.priridor.android;

/**
 * Listener notified of swipes on {@link WebViewEx}.
 *
 */
public abstract class SwipeListener {
    /**
     * Receives the direction of each recognized fling.
     */
    public abstract void onSwipe(SwipeDirection direction);
}
