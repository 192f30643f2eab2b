/*
 * Four visit steps, each taking a binary expression and returning an expression.
 */
package com.c.a.expr;

interface BinaryVisitor
{
    Expr visitFirst(final BinaryExpr p0);
    
    Expr visitSecond(final BinaryExpr p0);
    
    Expr visitThird(final BinaryExpr p0);
    
    Expr visitFourth(final BinaryExpr p0);
}
