/*
 * Picks the first child of the argument of a one-argument call. For T_0(x) where x has children,
 * the result is x's first child; a childless x is returned itself.
 */
package com.c.a.expr;

class FirstArgRule implements RuleFunction
{
    @Override
    public Expr apply(final CompositeFunction compositeFunction) {
        Expr expression = compositeFunction;
        if (compositeFunction.childCount() == 1) {
            expression = compositeFunction.child(0);
            if (0 < expression.childCount()) {
                expression = expression.child(0);
            }
        }
        return expression;
    }
}
