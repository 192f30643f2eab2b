package com.priridor.android;

import com.core.algebra.expr.Expr;

interface EquationConsumer {
  /**
   * Receives the expression a dialog produced.
   */
  public void onResult(Expr result);
}
