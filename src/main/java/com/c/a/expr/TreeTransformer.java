/*
 * Two hooks a tree transform calls; each returns the node to keep.
 */
package com.c.a.expr;

public interface TreeTransformer
{
	public Expr leave(Expr stm);

	public Expr enter(Expr stm);
}
