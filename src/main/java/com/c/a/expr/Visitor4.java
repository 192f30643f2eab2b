package com.c.a.expr;

/**
 * Implementations return the node to use in place of the one passed in.
 */
public interface Visitor4
{
	public Expr visitPre(Expr stm);

	public Expr visitPost(Expr stm);
}
