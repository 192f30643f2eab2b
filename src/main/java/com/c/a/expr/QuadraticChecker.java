/*
 * validateQuadratic fills the shared coefficients Polynomial from a function. It returns null for
 * a quadratic in one variable; otherwise it returns an error message, which can be an exception's
 * message from collectTerms. buildFormula reads coefficients 2, 1 and 0 from that same field, so
 * it relies on validateQuadratic having filled it.
 */
package com.c.a.expr;

public class QuadraticChecker {
    Polynomial coefficients = new Polynomial();

    private Expr constant(double value) {
        return Expr.factory.makeConstant(value);
    }

    /**
     * Builds the completed-square form a(v + b/(2a))^2 + (c - b^2/(4a)), where v is
     * coefficients.variable. For a=1, b=2, c=5 this is (v + 1)^2 + 4. Every coefficient is copied
     * at each use, so no node appears twice in the result.
     */
    public Expr buildFormula() {
        Expr a = (Expr) coefficients.get(2);
        Expr b = (Expr) coefficients.get(1);
        Expr c = (Expr) coefficients.get(0);

        Expr bOver2a, A, C, Anew;

        bOver2a = Expr.factory.divide(b.copy(), Expr.factory.product(constant(2.0), a.copy()));
        A = Expr.factory.addition(coefficients.variable.copy(), bOver2a);
        C = Expr.factory.divide(Expr.factory.powerExpr(b.copy(), constant(2.0)), Expr.factory.product(constant(4.0), a.copy()));
        Anew = Expr.factory.product(a.copy(), Expr.factory.powerExpr(A, constant(2.0)));

        Expr result = Expr.factory.addition(Anew, Expr.factory.subtraction(c.copy(), C));
        return result;
    }

    public String validateQuadratic(Expr function) {
        String errorMessage = null;

        try {
            coefficients.collectTerms(function, false);
        } catch (Exception e) {
            return e.getMessage();
        }

        if (coefficients.variable == null)
            errorMessage = "must contain variable";
        else if (coefficients.lastNonZeroIndex() != 2)
            errorMessage = "must be quadratic";

        return errorMessage;
    }
}
