/*
 * Expr compares these constants by declaration order, so reordering them changes needsParens and
 * canCombineWith.
 */
package com.c.a.expr;

public enum Precedence {
    definition, equation, formula, lowest, choice, comma, distributeLow,
    conditional, relational, additive, multiplicative, exponent, distributeHigh,
    unop, postop, primary, largest;
}
