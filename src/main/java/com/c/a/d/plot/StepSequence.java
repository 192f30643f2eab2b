/*
 * Arithmetic sequence from start in fixed steps. current begins one step before start, so the
 * first next returns start, and reset restores that state.
 */
package com.c.a.d.plot;

public class StepSequence implements Sequence {
	final PlotView view;
	private float start;
	private float end;
	private float step;
	private float current;
	
	public StepSequence(PlotView v,float start,float end,float step) {
		this.view=v;
		this.start=start;
		this.end=end;
		this.step=step;
		this.current=start-step;
	}
	
	@Override
	public float next() {
		current+=step;
		return current;
	}
	
	@Override
	public void reset() {
		current=start-step;
	}
	
	@Override
	public int count() {
		// Both endpoints count when the span is a whole number of steps, so 0..2 at step 0.5 gives
		// 5.
		return (int)((end-start)/step+1);
	}
}
