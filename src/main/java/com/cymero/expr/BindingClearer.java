/*
 * Tree transformer that undoes resolution: on leaving a node it nulls a variable's binding or a
 * composite function's definition and returns the node unchanged, so Solver.enqueue can queue it
 * for fresh binding.
 */
package com.cymero.expr;

import com.c.a.expr.CompositeFunction;
import com.c.a.expr.TreeTransformer;
import com.c.a.expr.Variable;
import com.c.a.expr.Expr;

class BindingClearer implements TreeTransformer {
  final Solver owner;

  /* ================ methods from TreeTransformer ============= */
  @Override
  public Expr leave(Expr parent)
  {
    if (parent instanceof Variable)
      ((Variable)parent).binding= null;
    else if (parent instanceof CompositeFunction)
      ((CompositeFunction)parent).definition= null;
    return parent;
  }
  @Override
  public Expr enter(Expr parent)
  {
    return parent;
  }

  BindingClearer(Solver outer)
  {
    owner= outer;
  }
}
