package com.c.a.d.plot;

import com.cymero.expr.Renderer;

/**
 * draws the line segments of a plot that lie within the viewport's y-range
 */
public class SegmentPainter implements SegmentSink {
	final PlotView view;
	Renderer graphics;
	
	public SegmentPainter(PlotView view,Renderer renderer) {
		this.view=view;
		this.graphics=renderer;
	}
	
	@Override
	public void drawSegment(float cx1,float cy1,float cx2,float cy2) {
		Viewport b=view.plotter.viewport;
		// Drawn only if both endpoints lie within yMin..yMax. A segment leaving the range is
		// dropped whole. Pixels are origin plus value times scale.
		if (cy1<=b.yMax && cy1>=b.yMin && cy2<=b.yMax && cy2>=b.yMin) {
			graphics.drawLine(b.originX+cx1*b.xScale,b.originY+cy1*b.yScale,b.originX+cx2*b.xScale,b.originY+cy2*b.yScale);
		}
	}
}
