/*
 * Calls divide on the first argument with the second argument for a two-argument call. Other
 * argument counts return the call unchanged.
 */
package com.c.a.expr;

class RefRule implements RuleFunction
{
    @Override
    public Expr apply(final CompositeFunction compositeFunction) {
        Expr divide;
        if (compositeFunction.childCount() == 2) {
            divide = compositeFunction.child(0).divide(compositeFunction.child(1));
        }
        else {
            divide = compositeFunction;
        }
        return divide;
    }
}
