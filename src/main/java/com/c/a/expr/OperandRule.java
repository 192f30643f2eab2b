/*
 * For a two-argument call, divides a Product first argument by the second argument. Any other
 * first argument is resolved against the second with a fresh ExprEntry. Other argument counts
 * leave the call.
 */
package com.c.a.expr;

class OperandRule implements RuleFunction
{
    @Override
    public Expr apply(final CompositeFunction compositeFunction) {
        Expr result = compositeFunction;
        if (compositeFunction.childCount() == 2) {
            final Expr child = compositeFunction.child(0);
            if (child instanceof Product) {
                result = child.divide(compositeFunction.child(1));
            }
            else {
                final ExprEntry exprEntry = new ExprEntry();
                result = child.resolve(compositeFunction.child(1), exprEntry);
            }
        }
        return result;
    }
}
