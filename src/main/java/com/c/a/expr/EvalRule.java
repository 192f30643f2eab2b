/*
 * Replaces the argument of a one-argument call by a signed constant whenever the argument is
 * constant, so 0.5 is accepted as well as 2. A non-constant argument is returned bare.
 */
package com.c.a.expr;

class EvalRule implements RuleFunction
{
    @Override
    public Expr apply(final CompositeFunction compositeFunction) {
        Expr expression = compositeFunction;
        if (compositeFunction.childCount() == 1) {
            expression = compositeFunction.child(0);
            // Same save, set and restore of the shared mode. value() is read before the restore,
            // while eval mode is still active.
            final EvalMode evalMode = RuleSet.evalMode;
            Expr.evalMode = EvalMode.eval;
            if (!expression.isConstant()) {
                Expr.evalMode = evalMode;
            }
            else {
                expression = RuleSet.factory.signedConstant(expression.value());
                Expr.evalMode = evalMode;
            }
        }
        return expression;
    }
}
