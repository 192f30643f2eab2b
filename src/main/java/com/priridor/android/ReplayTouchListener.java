/*
 * Drags a ReplayView by adding each move's finger displacement to its offset pair and then
 * redrawing. A press starts a drag and a release ends it, so only moves in between are applied.
 */
package com.priridor.android;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Handle moving the replay when dragged onscreen.
 */
class ReplayTouchListener implements View.OnTouchListener {
    final ReplayView view;
    private float lastX, lastY, deltaX, deltaY;
    private boolean dragging;
    
    ReplayTouchListener(ReplayView view) {
        this.view = view;
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, android.view.MotionEvent event) {           
        // In edit mode (the layout editor) every event is consumed without moving anything.
        if (view.isInEditMode())
            return true;
         switch (event.getAction()) {
             case MotionEvent.ACTION_DOWN: 
                 dragging = true;
                 // A new press measures the drag from here, so earlier positions play no part.
                 deltaY = deltaX = 0.0f;
                 lastX = event.getX();
                 lastY = event.getY();
                 break;
             case MotionEvent.ACTION_UP:
                 dragging = false;
                 break;
             case MotionEvent.ACTION_MOVE:
                 // Moves that arrive after a release and before the next press are ignored.
                 if (!dragging)
                     break;
                 // Each delta is measured from the previous event, not from the press. For
                 // example, a press at (10,10), then moves to (15,12) and (20,12), add (5,2) and
                 // then (5,0).
                 deltaX = event.getX() - lastX;
                 deltaY = event.getY() - lastY;
                 lastX = event.getX();
                 lastY = event.getY();
                 view.offset.first += deltaX;
                 view.offset.second += deltaY;
                 view.invalidate();
                 break;
         }
        // Returning true keeps the move and up events of the gesture coming here.
        return true;
    }
}
