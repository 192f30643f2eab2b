/*
 * A node exposing its precedence, a held expression, and child replacement by index.
 */
package com.c.a.expr;

public abstract interface ExprNode
{
  public abstract Precedence getPrecedence();

  public abstract Expr replaceChild(Expr expr, int index);

  public abstract Expr getExpr();

  public abstract void setExpr(Expr expr);
}
