/*
 * Adds the numeric values of the two arguments of a call. Any other argument count returns the
 * call itself unchanged, so no rewrite happens.
 */
package com.c.a.expr;

class AddRule implements RuleFunction
{
    @Override
    public Expr apply(final CompositeFunction compositeFunction) {
        Expr result;
        if (compositeFunction.childCount() != 2) {
            result = compositeFunction;
        }
        else {
            result = compositeFunction.child(0).toNumber().add(compositeFunction.child(1).toNumber()).toExpr();
        }
        return result;
    }
}
