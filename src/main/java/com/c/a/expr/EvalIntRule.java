/*
 * Replaces the argument of a one-argument call by a signed constant only when the argument is
 * constant and its value is integral. A non-constant or fractional argument comes back as the bare
 * argument, with the call dropped.
 */
package com.c.a.expr;

class EvalIntRule implements RuleFunction
{
    @Override
    public Expr apply(final CompositeFunction compositeFunction) {
        Expr expression = compositeFunction;
        if (compositeFunction.childCount() == 1) {
            expression = compositeFunction.child(0);
            // The shared evaluation mode is set to eval only around isConstant and value, and it
            // is restored on both branches, so other code keeps the mode it had.
            final EvalMode evalMode = RuleSet.evalMode;
            Expr.evalMode = EvalMode.eval;
            if (!expression.isConstant()) {
                Expr.evalMode = evalMode;
            }
            else {
                final double value = expression.value();
                Expr.evalMode = evalMode;
                if (RuleSet.isInteger(value)) {
                    expression = RuleSet.factory.signedConstant(value);
                }
            }
        }
        return expression;
    }
}
