/*
 * Notified of a definition event with data, and of expressions added or removed.
 */
package com.c.a.expr;

public abstract interface ExprCallback {

    public abstract void onEvent(FunctionDefinition definition, Object data);

    public abstract void onAdded(Expr expr);

    public abstract void onRemoved(Expr expr);
}
