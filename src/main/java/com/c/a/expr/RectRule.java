/*
 * Returns the second child of the argument of a one-argument call when that argument has at least
 * two children. Otherwise it returns the argument itself, the same as SecondArgRule.
 */
package com.c.a.expr;

class RectRule implements RuleFunction
{
    @Override
    public Expr apply(final CompositeFunction compositeFunction) {
        Expr expression = compositeFunction;
        if (compositeFunction.childCount() == 1) {
            expression = compositeFunction.child(0);
            if (1 < expression.childCount()) {
                expression = expression.child(1);
            }
        }
        return expression;
    }
}
