/*
 * Base for curve plots that keep sampled points in parallel x and y arrays and pass them to a
 * segment sink as connected line segments. Subclasses fill the arrays after allocate has sized
 * them.
 */
package com.c.a.d.plot;

abstract class CurvePlot extends Plot {
	protected double[] xs;
	protected double[] ys;
	
	public int pointCount() {
		return xs==null?0:xs.length;
	}

	@Override
	public int draw(SegmentSink sp) {
		// Emits one segment fewer than there are points, so three points give two segments. The
		// return value is the point count, or 0 when no arrays exist. ys must be at least as long
		// as xs.
		int len=0;
		if (this.xs!=null && this.xs.length>0) {
			float x1=(float)xs[0];
			float y1=(float)ys[0];
			len=pointCount();
			for (int ix=1;ix<len;ix++) {
				float x2=(float)xs[ix];
				float y2=(float)ys[ix];
				sp.drawSegment(x1,y1,x2,y2);
				y1=y2;
				x1=x2;
			}
		}
		return len;
	}

	/**
	 * allocate arrays for x-values and y-values
	 * @param len number of points
	 */
	public void allocate(int len) {
		// Arrays are replaced only when the size changes, so resampling at the same count reuses
		// them without clearing old values.
		if (this.xs==null || this.xs.length!=len) {
			this.xs=new double[len];
			this.ys=new double[len];
		}
	}
	
	@Override
	public void setSource(Sequence source) {
		this.source=source;
	}
	
	@Override
	public String toString() {
		return label;
	}
}
