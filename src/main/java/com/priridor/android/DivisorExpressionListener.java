package com.priridor.android;

import com.c.a.expr.Expr;

class DivisorExpressionListener implements EquationConsumer {
    final DivisorExpressionAction owner;

    DivisorExpressionListener(DivisorExpressionAction a) {
        owner = a;
    }

    @Override
    public void onResult(Expr result) {
        // Divides the activity's model by whatever expression the edit dialog returns.
        String error = owner.activity.model.divideBy(result);
        // A divisor the validator refuses is reported, and the expression is left as it was.
        if (error != null)
            owner.activity.errorReporter.logMessage(error);
    }
}
