/*
 * Accumulator for a summation: each accepted value is added to a running total, which starts from
 * the value given to the constructor.
 */
package com.c.a.expr;

class SumAccumulator extends SeriesAccumulator {
    final Summation owner;

    SumAccumulator(final Summation summation, final IterativeOperator iterativeOperator, final double n) {
        super(iterativeOperator, n);
        this.owner = summation;
    }

    @Override
    void accept(final double n) {
        this.value += n;
    }
}
