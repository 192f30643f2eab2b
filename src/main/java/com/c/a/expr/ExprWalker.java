/*
 * Registers callbacks, optionally with extra data, removes them, and reports an active flag.
 */
package com.c.a.expr;

public abstract interface ExprWalker {
    public abstract boolean isActive();

    public abstract void addListener(ExprCallback callback);

    public abstract void addListenerWith(ExprCallback callback, Object data);

    public abstract void removeListener(ExprCallback callback);
}
