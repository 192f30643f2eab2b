/*
 * Two callbacks, visitPre and visitPost, each taking a RelationalExpr.
 */
package com.c.a.expr;

interface DivisionVisitor {
    Expr visitPre(RelationalExpr rule);
    Expr visitPost(RelationalExpr rule);
}
