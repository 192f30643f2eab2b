/*
 * Multiplies the numeric values of the two arguments of a call. Any other argument count returns
 * the call unchanged.
 */
package com.c.a.expr;

class MulRule implements RuleFunction
{
    @Override
    public Expr apply(final CompositeFunction compositeFunction) {
        Expr result;
        if (compositeFunction.childCount() == 2) {
            result = compositeFunction.child(0).toNumber().times(compositeFunction.child(1).toNumber()).toExpr();
        }
        else {
            result = compositeFunction;
        }
        return result;
    }
}
