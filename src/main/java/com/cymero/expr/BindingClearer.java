package com.cymero.expr;

import com.c.a.expr.CompositeFunction;
import com.c.a.expr.Variable;
import com.c.a.expr.Expr;
import com.c.a.expr.Visitor4;

/**
 * Clears bindings and call contexts over the whole tree, so that a later solve starts without
 * stale links.
 */
class BindingClearer implements Visitor4 {
  final Solver owner;

  /* ================ methods from Visitor4 ============= */
  @Override
  public Expr visitPre(Expr parent)
  {
    if (parent instanceof Variable)
      ((Variable)parent).binding= null;
    else if (parent instanceof CompositeFunction)
      ((CompositeFunction)parent).definition= null;
    return parent;
  }
  @Override
  public Expr visitPost(Expr parent)
  {
    return parent;
  }

  BindingClearer(Solver outer)
  {
    owner= outer;
  }
}
