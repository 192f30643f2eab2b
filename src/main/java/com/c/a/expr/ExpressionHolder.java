/*
 * Mutable box around one public Expr, passed to replaceRef/replaceNode.
 */
package com.c.a.expr;

public class ExpressionHolder {
    public Expr expression;

    public ExpressionHolder(Expr expression) {
        this.expression = expression;
    }
}
