/*
 * Routes pointer presses, drags and taps to the frame under the pointer: the main viewport, a
 * plot's slider, or the grid as fallback. onPress must run first, since it sets the activeFrame
 * and drag mode that onDrag and onTap read. onTap ends the gesture, toggles plot selection, and
 * re-evaluates when the gesture changed the view.
 */
package com.c.a.d.plot;

import com.cymero.expr.Renderer;

import java.util.ArrayList;

/**
 * Handle pointer events and dispatch to plot view
 */
public class PointerHandler {
	final PlotView view;
	private float lastX;
	private float lastY;
	private float deltaX;
	private float deltaY;
	
	Viewport activeFrame;

	public PointerHandler(PlotView view) {
		this.view=view;
	}

	/**
	 * The viewport takes priority. Otherwise the first plot containing the point supplies its
	 * frame, and the grid is used when none does.
	 */
	private Viewport findFrameAt(float px,float py) {
		Viewport frame;
		if (view.plotter.viewport.contains(px,py)) {
			frame=view.plotter.viewport;
		} else {
			frame=view.plotter.grid;
			for (Plot p : (ArrayList<Plot>) view.plotter.plots) {
				if (p.contains(px,py)) {
					frame=p.getRenderer();
					break;
				}
			}
		}
		return frame;
	}
	
	public void onTap(float px,float py) {
		// Any mode other than xscale, yscale and off, for example reset or a slider value drag,
		// triggers re-evaluation after the tap.
		boolean needRefresh=
			activeFrame.dragMode!=DragMode.xscale && 
			activeFrame.dragMode!=DragMode.yscale &&
			activeFrame.dragMode!=DragMode.off;
		if (activeFrame.dragMode==DragMode.reset) {
			view.resetZoom();
			activeFrame.reset();
		} else {
			activeFrame.release();
		}
		activeFrame.dragMode=DragMode.off;
		view.selectPlotAt((int)px,(int)py);
		if (needRefresh) {
			view.markAllDirty();
			view.evaluate();
		}
	}

	public boolean onPress(long eventTime,float px, float py) {
		lastX=px;
		lastY=py;
		deltaY=0;
		deltaX=0;

		activeFrame=findFrameAt(px,py);
		// An eventTime below 500 selects reset mode instead of running a hit test.
		if (eventTime<500L) {
			activeFrame.dragMode=DragMode.reset;
		} else {
			activeFrame.dragMode=activeFrame.hitTest(lastX,lastY);
		}
		
		return activeFrame.dragMode!=DragMode.off;
	}

	public boolean onDrag(float px,float py) {
		boolean result;
		if (activeFrame.dragMode!=DragMode.off) {
			// Deltas are measured from the previous drag event, not from the press.
			deltaX=px-lastX;
			deltaY=py-lastY;
			lastX=px;
			lastY=py;
			activeFrame.drag(lastX,lastY,deltaX,deltaY);
			result=true;
		} else {
			result=false;
		}
		return result;
	}

	public void paint(Renderer renderer) {
		Viewport vp=view.plotter.viewport;
		vp.drawHandles(lastX,lastY,renderer);
	
		for (Plot p : (ArrayList<Plot>) view.plotter.plots) {
			if (p.getRenderer()!=null) p.getRenderer().drawHandles(lastX,lastY,renderer);
		}
	}
}
