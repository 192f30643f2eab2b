package com.priridor.android;

/**
 * Direction of a swipe on a control.
 * 
 *
 */
enum SwipeDirection {
    /**
     * Direction the finger moved, as decided by SwipeGestureListener.
     */
    left,
    right,
    up,
    down
}
