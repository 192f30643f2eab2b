/*
 * Slider plot for a variable holding a constant. It emits no curve segments and leaves hit testing
 * and drawing to its SliderHandle. On evaluation it solves its definition and moves the slider to
 * the solved value. A listener installed in the constructor writes slider changes back into the
 * definition.
 */
package com.c.a.d.plot;

import com.c.a.expr.ExprException;
import com.c.a.expr.FunctionDefinition;
import com.cymero.expr.Solver;

class ScalarPlot extends Plot {
	public FunctionDefinition expression;
	public SliderHandle graphic=new SliderHandle();

	public ScalarPlot() {
		graphic.changeNotifier.addListener(new ScalarPlotListener(this));
	}
	
	@Override
	public int draw(SegmentSink sink) {
		return 0;
	}

	@Override
	long evaluate(Solver solver) throws ExprException {
		long init=System.nanoTime();
		solver.processDefinition(this.expression);
		solver.solve();
		// Any solver error aborts the evaluation before the slider value is touched.
		if (solver.errors.size()!=0) throw new ExprException(solver.errors.toString());
		this.graphic.sliderValue=(float)expression.right.value();
		return System.nanoTime()-init;
	}

	@Override
	public void setZoom(float widthScale) {
		this.graphic.setHitSize(widthScale);
	}
	
	@Override
	public boolean contains(float px,float py) {
		return this.graphic.contains(px,py);
	}

	@Override
	public SliderHandle getRenderer() {
		return graphic;
	}
	
	@Override
	public String toString() {
		return label;
	}
}
