/*
 * Supplies the left and right expressions that belong to a prefix operator.
 */
package com.c.a.expr;

interface Resolver
{
  public Expr getLeft(PrefixOp prefixOp);

  public Expr getRight(PrefixOp prefixOp);
}
