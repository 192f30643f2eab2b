/*
 * Scratch record filled by one QuadraticMatcher.leave call for one sum.
 */
package com.c.a.expr;

class QuadraticParts {
    public double quadCoef;
    public double linearCoef;
    public double constant;
    public double discriminant;
    public Expr variable;
    final QuadraticMatcher owner;

    QuadraticParts(QuadraticMatcher owner) {
        this.owner = owner;
    }
}
