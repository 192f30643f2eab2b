/*
 * An Android view that hosts a plot component. The component calls repaint to request a redraw,
 * and touch input goes to its navigator.
 */
package com.priridor.android;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.cymero.expr.Renderer;
import com.c.a.d.plot.Repainter;

public class PlotView extends View implements Repainter {
    public com.c.a.d.plot.PlotView plotter;
	private Renderer painter;

	public PlotView(Context context) {
		super(context);
		initPlotter();
	}

	public PlotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPlotter();
	}

	private void initPlotter() {
		// Passing this view as the Repainter routes the plotter's repaint calls to invalidate.
		plotter = new com.c.a.d.plot.PlotView(this);
		painter = new CanvasRenderer();
		setOnTouchListener(new PlotTouchListener(this, plotter.getNavigator()));
		plotter.resetZoom();
	}

	@Override
	public void repaint() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isInEditMode()) {
			((CanvasRenderer) painter).setCanvas(canvas);
			plotter.render(painter);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
