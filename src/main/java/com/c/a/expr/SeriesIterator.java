/*
 * Gives the i-th value of a series as Start + Step*i, reading Start and Step once at construction,
 * so later changes to the series are not seen; the low and high values are equal.
 */
package com.c.a.expr;

class SeriesIterator implements ValueProvider {

	double Start;
	double Step;
	final SeriesExpr owner;

	SeriesIterator(SeriesExpr expr) {
		owner = expr;
		Start = expr.Start.value();
		Step = expr.Step.value();
	}

	@Override
	public double getLow(int i) {
		return Start + (Step * i);
	}

	@Override
	public double getHigh(int i) {
		return Start + (Step * i);
	}
}
