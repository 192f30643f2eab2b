/*
 * Keeps a slider plot's definition in step with its handle. Each notification replaces the right
 * side with a constant of the new slider value and recopies the displayed expression once one
 * exists.
 */
package com.c.a.d.plot;

import com.book.core.Listener;
import com.c.a.expr.ExprFactory;

class ScalarPlotListener implements Listener  {
	final ScalarPlot owner;

	ScalarPlotListener(ScalarPlot owner) {
		this.owner=owner;
	}

	public void onValueChanged(SliderHandle v) {
		ExprFactory eval=ExprFactory.getInstance();
		this.owner.expression.right=eval.makeConstant(v.sliderValue);
		if (this.owner.cachedExpression!=null) {
			this.owner.cachedExpression=this.owner.expression.copy();
		}
	}

	@Override
	public void onChanged(Object data) {
		onValueChanged((SliderHandle)data);
	}
}
