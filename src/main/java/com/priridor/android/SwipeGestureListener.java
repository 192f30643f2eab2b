/*
 * Turns flings on a WebViewEx into swipe directions for its swipeListener, and long presses into a
 * call to its swipeHandler. A fling counts only when it moves more than 50 pixels along an axis at
 * a speed above 50 pixels per second on that axis. Each recognized swipe sets the view's
 * consumeNextTouch.
 */
package com.priridor.android;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Detect directional swipes and long-press gestures on the {@link WebViewEx}
 * control.
 * 
 */
class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final WebViewEx view;
    
    SwipeGestureListener(WebViewEx view) {
        this.view = view;
    }   
    private void notifySwipe(SwipeDirection direction) {
        if (view.swipeListener != null)
            view.swipeListener.onSwipe(direction);
    }
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
            float velocityX, float velocityY) {
        // Velocities are in pixels per second, and only their size is compared, so the sign plays
        // no part.
        boolean isVelocityXOk = Math.abs(velocityX) > 50.0f,
                isVelocityYOk = Math.abs(velocityY) > 50.0f;
        // Start minus end, so a positive deltaX means the finger moved left. For example, x going
        // from 300 to 200 gives 100, which reports left.
        float deltaX = event1.getX() - event2.getX(),
              deltaY = event1.getY() - event2.getY();

        // Horizontal tests come first, so a diagonal fling that passes both axes reports left or
        // right.
        if (deltaX > 50.0f && isVelocityXOk) {
           notifySwipe(SwipeDirection.left);                        
           view.consumeNextTouch = true;
        } else if (deltaX < -50.0f && isVelocityXOk) {
           notifySwipe(SwipeDirection.right);              
           view.consumeNextTouch = true;
        } else if (deltaY < -50.0f && isVelocityYOk) {
           notifySwipe(SwipeDirection.down);              
           view.consumeNextTouch = true;
        } else if (deltaY > 50.0f && isVelocityYOk) {
           notifySwipe(SwipeDirection.up);              
           view.consumeNextTouch = true;
        } else
           return super.onFling(event1, event2, velocityX, velocityY);

        // Each recognized swipe has just set consumeNextTouch, so this returns false.
        return !view.consumeNextTouch;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (view.swipeHandler != null)
           view.swipeHandler.perform();
    }    
}
