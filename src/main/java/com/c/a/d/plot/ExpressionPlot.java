/*
 * Curve plot that also carries a parenthesized expression as its source.
 */
package com.c.a.d.plot;

import com.c.a.expr.Parenthesized;

abstract class ExpressionPlot extends CurvePlot {
	public Parenthesized source2;
}
