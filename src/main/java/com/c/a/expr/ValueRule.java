/*
 * Unwraps a one-argument call to its argument and removes one outer negation, so -x becomes x.
 * Other argument counts return the call.
 */
package com.c.a.expr;

class ValueRule implements RuleFunction
{
    @Override
    public Expr apply(final CompositeFunction compositeFunction) {
        Expr expression = compositeFunction;
        if (compositeFunction.childCount() == 1) {
            expression = compositeFunction.child(0);
            if (expression instanceof Negation) {
                expression = expression.child(0);
            }
        }
        return expression;
    }
}
