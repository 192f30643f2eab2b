/*
 * WebView that passes every touch to a gesture detector fed by a swipe listener. A single touch
 * can also be swallowed through a one-shot flag. setOnSwipe stores the listener that swipe
 * handling reports to.
 */
package com.priridor.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

public class WebViewEx extends WebView {

/*================================================= WebViewEx ===============================================*/

private GestureDetector gestureDetector;

public WebViewEx (final Context context) {
    super(context);
    // gestureListener is a field initializer. Initializers run after super() and before this line,
    // so the field is already set here.
    gestureDetector = new GestureDetector(context, gestureListener);
}

public WebViewEx (Context context, AttributeSet attrs) {
    super(context, attrs);
    gestureDetector = new GestureDetector(context, gestureListener);
}

@Override
public boolean onTouchEvent (MotionEvent event) {
    // Every event reaches the gesture detector first, so gestures are seen even when the event is
    // then swallowed.
    gestureDetector.onTouchEvent(event);
    boolean result;
    // The flag swallows exactly one event. It is cleared here, and that event never reaches
    // WebView's own handling.
    if (consumeNextTouch) {
        consumeNextTouch = false;
        result = true;
    } else {
        result = super.onTouchEvent(event);
    }
    return result;
}

GestureDetector.SimpleOnGestureListener gestureListener = new SwipeGestureListener(this);

/**
 * onTouchEvent only reads and clears this flag; no method of this class sets it to true.
 */
boolean consumeNextTouch;
SwipeListener swipeListener;

public void setOnSwipe (SwipeListener swipeListener) {
    this.swipeListener = swipeListener;
}

SwipeHandler swipeHandler;

}
