/*
 * Names the viewport element a pointer drag adjusts, or off for none.
 */
package com.c.a.d.plot;

public enum DragMode
{
	off,
	origin,
	xscale,
	yscale,
	xright,
	xleft,
	ytop,
	ybottom,
	reset,
	value
}
