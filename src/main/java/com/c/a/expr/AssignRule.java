/*
 * Hands the second argument of a two-argument call to the first argument when that one is an
 * ExprVisitor, then returns the first argument in place of the call.
 */
package com.c.a.expr;

class AssignRule implements RuleFunction
{
    @Override
    public Expr apply(final CompositeFunction compositeFunction) {
        Expr result = compositeFunction;
        if (compositeFunction.childCount() == 2) {
            final Expr child = compositeFunction.child(0);
            final Expr child2 = compositeFunction.child(1);
            // Any other kind of first argument, or an argument count other than two, leaves the
            // call unchanged.
            if (child instanceof ExprVisitor) {
                ((ExprVisitor)child).visit(child2);
                result = child;
            }
        }
        return result;
    }
}
