package com.c.a.d.plot;

/**
 * helper object to accept line segments generated from plots
 */
interface SegmentSink {
	/**
	 * Endpoints are in plot units, not pixels.
	 */
	void drawSegment(float cx1,float cy1,float cx2,float cy2);
}
