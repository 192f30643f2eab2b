/*
 * Gives numeric values for a series. Each low value of the body's values is passed through the
 * series generator, with init as context; high values pass through unchanged.
 */
package com.c.a.expr;

class SeriesEvaluator implements ValueProvider
{
    ValueProvider inner;
    double[] buffer;
    Expr context;
    final Series series;
    
    @Override
    public double getLow(final int n) {
        // The one-element buffer is reused on every call, so it holds only the latest input.
        this.buffer[0] = this.inner.getLow(n);
        return this.series.generator.evaluateWith(this.buffer, this.context);
    }
    
    @Override
    public double getHigh(final int n) {
        return this.inner.getHigh(n);
    }
    
    SeriesEvaluator(final Series series) {
        this.series = series;
        this.inner = ((ExprContainer)series.body).getValues();
        this.buffer = new double[1];
        this.context = series.getInit();
    }
}
