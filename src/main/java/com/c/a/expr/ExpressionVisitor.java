/*
 * Overloaded visitPre/visitPost pairs for Fraction, PowerExpression, Product and AdditionNode2,
 * each returning an Expr.
 */
package com.c.a.expr;

interface ExpressionVisitor {
    Expr visitPre(Fraction node);

    Expr visitPre(PowerExpression node);

    Expr visitPre(Product node);

    Expr visitPre(AdditionNode2 node);

    Expr visitPost(Fraction node);

    Expr visitPost(PowerExpression node);

    Expr visitPost(Product node);

    Expr visitPost(AdditionNode2 node);
}
