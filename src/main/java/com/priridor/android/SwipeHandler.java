package com.priridor.android;

/**
 * A long-press handler attached to {@link WebViewEx#swipeHandler}.
 *
 */
public abstract class SwipeHandler {
    /**
     * Runs on a long press of the WebViewEx.
     */
    public abstract void perform();
}
