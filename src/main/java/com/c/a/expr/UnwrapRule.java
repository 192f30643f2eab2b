/*
 * Unwraps a one-argument call to its argument, deriving the argument first when it is Derivable.
 * Other argument counts leave the call.
 */
package com.c.a.expr;

class UnwrapRule implements RuleFunction
{
    @Override
    public Expr apply(final CompositeFunction compositeFunction) {
        Expr expression = compositeFunction;
        if (compositeFunction.childCount() == 1) {
            expression = compositeFunction.child(0);
            if (expression instanceof Derivable) {
                expression = ((Derivable)expression).derive();
            }
        }
        return expression;
    }
}
