/*
 * Divides the numeric value of the first argument by that of the second for a two-argument call.
 * Otherwise the call itself comes back unchanged.
 */
package com.c.a.expr;

class DivRule implements RuleFunction
{
    @Override
    public Expr apply(final CompositeFunction compositeFunction) {
        Expr result;
        if (compositeFunction.childCount() == 2) {
            result = compositeFunction.child(0).toNumber().divide(compositeFunction.child(1).toNumber()).toExpr();
        }
        else {
            result = compositeFunction;
        }
        return result;
    }
}
