/*
 * Rebuilds an expression as a collected sum. simplify runs replaceInPlace with the shared holder,
 * then expand splits additions into signed terms (collectFactors), each term into factors
 * (collectTerms), and each factor into a PowerProduct (differentiateTerm). Sum and Product2 gather
 * these pieces and turn them back into a tree. differentiateTerm calls expand on operands, so
 * powers, roots and integrals nested inside a factor are rebuilt the same way, and expandAll runs
 * last on the finished tree.
 */
package com.c.a.expr;

/**
 * Expression simplifier.
 */
public class Simplifier {
    /**
     * Static, so every simplify call shares this one holder.
     */
    static ExpressionHolder context = new ExpressionHolder(null);

    /**
     * Turns one factor into a PowerProduct of signed coefficient, base and exponent: x^3 under
     * negative gives (-1, x, 3) and sqrt(x) gives (1, x, 1/2). A Negation flips the sign and
     * recurses, so -(-x) gives (1, x, 1). Nodes not matched here have their children expanded in
     * place and become the base with exponent 1.
     */
    private static PowerProduct differentiateTerm(Expr e, boolean negative) {
        PowerProduct pp;
        Expr coeff = Expr.factory.signedConstant(negative ? -1 : 1);
        if (e.isConstant()) {
            pp = new PowerProduct(Expr.factory.signedConstant(coeff.value() * e.value()), Expr.factory.signedConstant(1), Expr.factory.signedConstant(1));
        } else if (e instanceof Negation) {
            pp = differentiateTerm(((Negation) e).operand, !negative);
        } else if (e instanceof Variable || e instanceof CompositeFunction) {
            pp = new PowerProduct(coeff, e.copy(), Expr.factory.signedConstant(1));
        } else if (e instanceof PowerExpression) {
            PowerExpression pe = (PowerExpression) e;
            pp = new PowerProduct(coeff, expand(pe.left.copy()), expand(pe.right));
        } else if (e instanceof TrigFunction) {
            TrigFunction tf = (TrigFunction) e;
            // sqrt becomes its argument raised to 1/2, exp becomes ℮ raised to its argument, and
            // any other function is kept whole as a base with exponent 1.
            if (tf.variable.getName().equals("sqrt")) {
                pp = new PowerProduct(coeff, expand(tf.base.copy()), Expr.factory.fractionLayout(Expr.factory.signedConstant(1), Expr.factory.signedConstant(2)));
            } else if (tf.variable.getName().equals("exp")) {
                pp = new PowerProduct(coeff, Expr.factory.makeEuler(), tf.base.copy());
            } else {
                pp = new PowerProduct(coeff, tf, Expr.factory.signedConstant(1));
            }
        } else if (e instanceof RootExpr) {
            // rt.left is the index and rt.right the radicand, as set by ExprFactory.root(i, b), so
            // root(3, x) becomes x raised to 1/3.
            RootExpr rt = (RootExpr) e;
            pp = new PowerProduct(coeff, expand(rt.right), Expr.factory.fractionLayout(Expr.factory.signedConstant(1), rt.left.copy()));
        } else if (e instanceof Integral) {
            Integral icl = (Integral) e;
            Expr upper = expand(icl.upperBound);
            Expr lower = expand(icl.lowerBound);
            Expr integrand = expand(icl.integrand);
            if (e instanceof AbsIntegral) {
                pp = new PowerProduct(coeff, Expr.factory.absIntegral(lower, upper, integrand, icl.variable.copy()), Expr.factory.signedConstant(1));
            } else {
                pp = new PowerProduct(coeff, Expr.factory.integral(lower, upper, integrand, icl.variable.copy()), Expr.factory.signedConstant(1));
            }
        } else if (e instanceof Integral2) {
            Integral2 icl = (Integral2) e;
            Expr integrand = expand(icl.integrand);
            Expr integral = icl.create(integrand, icl.variable.copy());
            pp = new PowerProduct(coeff, integral, Expr.factory.signedConstant(1));
        } else if (e instanceof Antiderivative) {
            Antiderivative d = (Antiderivative) e;
            Expr integrand = expand(d.left);
            Expr partial = Expr.factory.antiderivative(integrand, d.right.copy());
            pp = new PowerProduct(coeff, partial, Expr.factory.signedConstant(1));
        } else if (e instanceof PartialDerivative) {
            PartialDerivative icl = (PartialDerivative) e;
            Expr integrand = expand(icl.left);
            Expr partial = Expr.factory.partialDerivative(integrand, icl.right.copy());
            pp = new PowerProduct(coeff, partial, Expr.factory.signedConstant(1));
        } else {
            for (int i = 0; i < e.childCount(); ++i) {
                e.setChild(i, expand(e.child(i)));
            }
            pp = new PowerProduct(coeff, e, Expr.factory.signedConstant(1));
        }
        return pp;
    }

    public static Expr simplify(Expr e) {
        return normalize(e.replaceInPlace(context)).expandAll();
    }

    /**
     * Walks nested MultiplicativeNode operands and multiplies each leaf factor into product. The
     * negate flag reaches only the leftmost factor, because the right side is always passed false.
     * A sum factor is expanded first, so it enters as a single factor.
     */
    private static void collectTerms(Product2 product, Expr e, boolean negate, boolean reciprocal) {
        if (e instanceof MultiplicativeNode) {
            BinaryExpr node = (BinaryExpr) e;
            if (node.left instanceof MultiplicativeNode) {
                collectTerms(product, node.left, negate, reciprocal);
            } else if (node.left instanceof AdditionNode2) {
                product.multiplyBy(differentiateTerm(expand(node.left), negate), reciprocal);
            } else {
                product.multiplyBy(differentiateTerm(node.left, negate), reciprocal);
            }
            // A Fraction's right side divides, and the XOR with the incoming flag turns a divisor
            // of a divisor back into a multiplier. For x/(y/z) with both as Fraction nodes, x goes
            // in with false, y with true and z with false.
            boolean reciprocal2 = node instanceof Fraction;
            if (node.right instanceof MultiplicativeNode) {
                collectTerms(product, node.right, false, reciprocal2 ^ reciprocal);
            } else if (node.right instanceof AdditionNode2) {
                product.multiplyBy(differentiateTerm(expand(node.right), false), reciprocal2 ^ reciprocal);
            } else {
                product.multiplyBy(differentiateTerm(node.right, false), reciprocal2 ^ reciprocal);
            }
        } else {
            product.multiplyBy(differentiateTerm(e, negate), reciprocal);
        }
    }

    private static void collectFactors(Sum sum, Expr e, boolean negate) {
        if (e instanceof AdditionNode2) {
            BinaryExpr ae = (BinaryExpr) e;
            if (ae.left instanceof AdditionNode2) {
                collectFactors(sum, ae.left, negate);
            } else if (ae.left instanceof Negation) {
                collectFactors(sum, ((Negation) ae.left).operand, !negate);
            } else {
                Product2 product = new Product2();
                collectTerms(product, ae.left, negate, false);
                sum.addTerm(product);
            }
            if (ae.right instanceof AdditionNode2) {
                // A Subtraction flips the sign of its whole right side. For a-(b-c) with both as
                // Subtraction nodes, a is collected with false, b with true and c with false,
                // giving a - b + c.
                collectFactors(sum, ae.right, (ae instanceof Subtraction) ^ negate);
            } else if (ae.right instanceof Negation) {
                collectFactors(sum, ((Negation) ae.right).operand, !((ae instanceof Subtraction) ^ negate));
            } else {
                Product2 product2 = new Product2();
                collectTerms(product2, ae.right, (ae instanceof Subtraction) ^ negate, false);
                sum.addTerm(product2);
            }
        } else {
            Product2 product3 = new Product2();
            collectTerms(product3, e, negate, false);
            sum.addTerm(product3);
        }
    }

    public static Expr normalize(Expr e) {
        return expand(e);
    }

    private static Expr expand(Expr e) {
        if (e.isConstant()) {
            Expr e2 = e.copy();
            return e2.expand();
        } else if (e instanceof Variable) {
            return e.copy();
        } else {
            Sum sum = new Sum();
            collectFactors(sum, e, false);
            return sum.expand().toExpr();
        }
    }
}
