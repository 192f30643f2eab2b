/*
 * Subtracts the numeric value of the second argument from that of the first. Any other argument
 * count returns the call unchanged.
 */
package com.c.a.expr;

class SubRule implements RuleFunction
{
    @Override
    public Expr apply(final CompositeFunction compositeFunction) {
        Expr result;
        if (compositeFunction.childCount() == 2) {
            result = compositeFunction.child(0).toNumber().subtract(compositeFunction.child(1).toNumber()).toExpr();
        }
        else {
            result = compositeFunction;
        }
        return result;
    }
}
