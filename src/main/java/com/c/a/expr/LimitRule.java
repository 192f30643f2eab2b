/*
 * For a one-argument call whose argument is a MultiplicativeNode, returns that node's left
 * operand. Any other shape returns the call unchanged.
 */
package com.c.a.expr;

class LimitRule implements RuleFunction
{
    @Override
    public Expr apply(final CompositeFunction compositeFunction) {
        Expr result = compositeFunction;
        if (compositeFunction.childCount() == 1) {
            final Expr child = compositeFunction.child(0);
            if (child instanceof MultiplicativeNode) {
                result = ((MultiplicativeNode)child).left;
            }
        }
        return result;
    }
}
