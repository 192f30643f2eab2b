/*
 * Passes touch events on a PlotView to a PointerHandler and repaints the view when needed. Presses
 * and drags repaint only when the handler returns true, and releases always repaint.
 */
package com.priridor.android;

import android.view.MotionEvent;
import android.view.View;

public class PlotTouchListener implements View.OnTouchListener {
	final PlotView plotView;
	/** Handler for plot method button events*/
	com.c.a.d.plot.PointerHandler interaction;
	private long lastEventTime;
	
	public PlotTouchListener(PlotView plotView, com.c.a.d.plot.PointerHandler drawer) {
		this.plotView = plotView;
		this.interaction = drawer;
	}	
	@Override
	public boolean onTouch(View v, android.view.MotionEvent event) {			
		// In edit mode (the layout editor) every event is consumed without being handled.
		if (plotView.isInEditMode())
			return true;
		long delay;
		float mouseX, mouseY;
		 switch (event.getAction()) {
		     case MotionEvent.ACTION_DOWN: 
		    	 // Time since the previous press; the first press is measured from time zero, so
		    	 // it gets the full event time.
		    	 delay = event.getEventTime() - lastEventTime;
		    	 lastEventTime = event.getEventTime();
		    	 mouseX = event.getX();
		    	 mouseY = event.getY();
		    	 if (interaction.onPress(delay, mouseX, mouseY))
		    		 plotView.repaint();
		    	 break;
		 	 case MotionEvent.ACTION_UP:
		 		mouseX = event.getX();
		 		mouseY = event.getY(); 
		 		 interaction.onTap(mouseX, mouseY);
		 		 plotView.repaint();
		 		 break;
		 	 case MotionEvent.ACTION_MOVE:
		 		 mouseX = event.getX();
		 		 mouseY = event.getY();
		 		 if (interaction.onDrag(mouseX, mouseY))
		 			 plotView.repaint();
		 		 break;
		 }
		// Returning true keeps the later events of the gesture coming here. Actions other than
		// down, up and move are ignored.
		return true;
	}
}
