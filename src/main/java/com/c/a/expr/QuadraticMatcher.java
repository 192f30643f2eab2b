/*
 * leave tries to split a sum into quadratic, linear and constant parts. Three matchers fill one
 * QuadraticParts, then signs taken from Subtraction nodes are folded in, and the factored product
 * is built from the discriminant. Any failed match returns the original node unchanged, and enter
 * passes every node through as is.
 */
package com.c.a.expr;

/**
 * Rewrites a*x^2 + b*x + c, or a*x^2 + c, into a(x - r1)(x - r2), a left out when it is 1, and
 * expands it. Only left-nested sums match, such as ((quad ± linear) ± constant).
 */
class QuadraticMatcher implements TreeTransformer {
    /**
     * Accepts k * v^2 with a constant k on the left of the product, or a bare v^2 with coefficient
     * 1. v must be non-constant and the exponent a constant equal to 2, so v^2 * 3 does not match.
     * It records v for the matchers that follow.
     */
    private boolean extractQuadratic(QuadraticParts parts, Expr node) {
        boolean result = false;
        if (node instanceof Product) {
            Product product = (Product) node;
            if (product.left.isConstant()) {
                if (product.right instanceof PowerExpression) {
                    PowerExpression power = (PowerExpression) product.right;
                    if (!power.left.isConstant()) {
                        if (power.right.isConstant()) {
                            if (power.right.value() == 2) {
                                parts.variable = power.left;
                                parts.quadCoef = product.left.value();
                                result = true;
                            }
                        }
                    }
                }
            }
        }
        else if (node instanceof PowerExpression) {
            PowerExpression power = (PowerExpression) node;
            if (power.left.isConstant() == false) {
                if (power.right.isConstant()) {
                    if (power.right.value() == 2) {
                        parts.variable = power.left;
                        parts.quadCoef = 1.0;
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Needs parts.variable from extractQuadratic, since the term must be constant * v or v itself,
     * checked with matches against that stored node.
     */
    private boolean matchLinearTerm(QuadraticParts parts, Expr node) {
        boolean result = false;
        if (node instanceof Product) {
            Product product = (Product) node;
            if (product.left.isConstant() && product.right.matches(parts.variable)) {
                parts.linearCoef = product.left.value();
                result = true;
            }
        } else if (node.matches(parts.variable)) {
            parts.linearCoef = 1.0;
            result = true;
        }
        return result;
    }

    private boolean matchConstant(QuadraticParts parts, Expr node) {
        boolean result = false;
        if (node.isConstant()) {
            parts.constant = node.value();
            result = true;
        }
        return result;
    }

    @Override
    public Expr leave(Expr node) {
        if (node instanceof AdditionNode2) {
            AdditionNode2 tree = (AdditionNode2) node;

            QuadraticParts parts;
            // Left-nested form ((quad ± linear) ± constant). Signs are applied after all three
            // parts match: in x^2 - 3x + 2 the inner Subtraction makes linearCoef -3 and the outer
            // addition keeps constant 2.
            if (tree.left instanceof AdditionNode2) {
                AdditionNode2 inner = (AdditionNode2) tree.left;
                parts = new QuadraticParts(this);
                if (!extractQuadratic(parts, inner.left)) return node;
                if (!matchLinearTerm(parts, inner.right)) return node;
                if (!matchConstant(parts, tree.right)) return node;

                if (tree instanceof Subtraction) {
                    parts.constant = -parts.constant;
                }

                if (inner instanceof Subtraction) {
                    parts.linearCoef = -parts.linearCoef;
                }
            } else {
                // With no linear term, linearCoef keeps its field default of 0.0. x^2 - 4 thus
                // gives constant -4 and a discriminant of 0 - 4*1*(-4) = 16.
                parts = new QuadraticParts(this);
                if (!extractQuadratic(parts, tree.left)) return node;
                if (!matchConstant(parts, tree.right)) return node;
                if (tree instanceof Subtraction) {
                    parts.constant = -parts.constant;
                }
            }

            // Computes b^2 - 4ac, which is 9 - 8 = 1 for x^2 - 3x + 2. A zero quadCoef skips
            // factoring and returns the node unchanged.
            parts.discriminant = parts.linearCoef * parts.linearCoef - 4 * parts.quadCoef * parts.constant;

            // factor into a(x - r1)(x - r2) using the quadratic formula
            if (parts.quadCoef != 0) {
                // For x^2 - 3x + 2: b is 3 and a is 2*1, so the two formulas give (3 + 1)/2 = 2
                // and (3 - 1)/2 = 1, and the factors are (x - 2) and (x - 1).
                Expr D = Expr.factory.root(Expr.factory.makeConstant(2.0), Expr.factory.makeConstant(parts.discriminant));
                Expr a = Expr.factory.product(Expr.factory.makeConstant(2.0), Expr.factory.makeConstant(parts.quadCoef));
                Expr b = Expr.factory.makeConstant(-parts.linearCoef);
                // The first uses of b, D, a and the variable are copies and the second uses take
                // the originals, so the two factors never share a node object.
                Expr formulaPlus = Expr.factory.divide(Expr.factory.addition(b.copy(), D.copy()), a.copy());
                Expr rootLeft = Expr.factory.subtraction(parts.variable.copy(), formulaPlus);
                Expr formulaMinus = Expr.factory.divide(Expr.factory.subtraction(b, D), a);
                Expr rootRight = Expr.factory.subtraction(parts.variable, formulaMinus);
                if (parts.quadCoef != 1) {
                    rootLeft = Expr.factory.product(Expr.factory.makeConstant(parts.quadCoef), rootLeft);
                }
                Expr result = Expr.factory.product(rootLeft, rootRight);
                // The factored product is multiplied out again before it replaces the sum.
                result = result.expand();
                return result;
            }
        }

        return node;
    }

    @Override
    public Expr enter(Expr node) {
        return node;
    }
}
