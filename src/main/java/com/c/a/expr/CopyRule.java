/*
 * Replaces a one-argument call by a copy of its argument. RuleSet registers this rule under T_dup,
 * the wrapper that DuplicateChecker adds.
 */
package com.c.a.expr;

class CopyRule implements RuleFunction
{
    @Override
    public Expr apply(final CompositeFunction compositeFunction) {
        Expr copy;
        if (compositeFunction.childCount() == 1) {
            copy = compositeFunction.child(0).copy();
        }
        else {
            copy = compositeFunction;
        }
        return copy;
    }
}
