/*
 * Callback that receives the expression produced by an edit dialog.
 */
package com.priridor.android;

import com.c.a.expr.Expr;

interface EquationConsumer {
  public void onResult(Expr result);
}
