/*
 * Two callbacks, visitPre and visitPost, each taking a BinaryExpr.
 */
package com.c.a.expr;

interface ReducibleVisitor {
    Expr visitPre(BinaryExpr node);
    Expr visitPost(BinaryExpr node);
}
