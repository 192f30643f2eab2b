/*
 * Folds each value passed to accept into value, starting from initialValue.
 */
package com.c.a.expr;

abstract class SeriesAccumulator {
  final IterativeOperator owner;
  double value;
  SeriesAccumulator(IterativeOperator seq, double initialValue) {
    owner = seq; value = initialValue;
  }
  abstract void accept(double arg);
}
