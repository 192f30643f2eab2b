/*
 * A callback interface with one method that receives an expression.
 */
package com.c.a.expr;

public abstract interface ExprVisitor
{
  public abstract void visit(Expr expr);
}
