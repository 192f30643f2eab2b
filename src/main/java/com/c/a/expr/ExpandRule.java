/*
 * Rewrites one expression node at a time so that fractions move to the top: a sum or difference
 * with a fractional operand becomes a single fraction, and so does a product with a fractional
 * operand. leave does all the work after a node's children are visited, and enter returns its node
 * untouched.
 */
package com.c.a.expr;

class ExpandRule implements TreeTransformer
{
    @Override
    public Expr leave(Expr expr)
    {
        // (a / b + / - c / d) => (a d +/- b c) / b d
        if (expr instanceof AdditionNode2 || expr instanceof AdditiveOp)
        {
            // Both node kinds are read as a BinaryExpr with left, right and op; for 1/2 + 3/4 the
            // result is (1·4 + 3·2) / (2·4).
            BinaryExpr a = (BinaryExpr) expr;

            if (a.left instanceof Fraction && a.right instanceof Fraction)
            {
                Fraction f1 = (Fraction) a.left, f2 = (Fraction) a.right;
                // Each numerator product takes a copy of the other denominator, because the
                // original denominators go into the new denominator p3.
                Product p1 = Expr.factory.product(f1.left, f2.right.copy());
                Product p2 = Expr.factory.product(f2.left, f1.right.copy());
                Product p3 = Expr.factory.product(f1.right, f2.right);
                // cloneComposite builds a node of the same operation as a around the two cross
                // products.
                BinaryExpr c = Expr.factory.cloneComposite(a, p1, p2);
                expr =  Expr.factory.divide(c, p3);
            }
            else if (a.left instanceof Fraction)
            {
                Fraction f = (Fraction) a.left;
                Product p = Expr.factory.product(f.right.copy(), a.right);
                // The left fraction is reused in place: its numerator becomes a node of the sum's
                // class and operator, so a/b + c yields (a + b c) / b.
                f.left = Expr.factory.createComposite(a.getClass(), Expr.factory.wrapper(a.op.toString()), f.left, p);
                expr =  f;
            }
            else
            {
                if (a.right instanceof Fraction)
                {
                    Fraction f = (Fraction) a.right;
                    Product p = Expr.factory.product(a.left, f.right.copy());
                    // Mirrors the case above with the fraction on the right: a + c/d yields (a d +
                    // c) / d.
                    f.left = Expr.factory.createComposite(a.getClass(), Expr.factory.wrapper(a.op.toString()), p, f.left);
                    expr =  f;
                }
            }
        }
        // (a / b) * (c / d) => (a c) / (b d)
        // (a / b) * c => (a c) / b
        else if (expr instanceof Product)
        {
            Product a = (Product) expr;

            if (a.left instanceof Fraction)
            {
                // child(0) and child(1) are read as numerator and denominator; fractionLike keeps
                // the left fraction's kind while only its numerator is multiplied.
                if (a.right instanceof Fraction)
                    expr =  Expr.factory.divide(
                                Expr.factory.product(a.left.child(0), a.right.child(0)),
                                Expr.factory.product(a.left.child(1), a.right.child(1)));
                else
                    expr =  Expr.factory.fractionLike((Fraction) a.left,
                                Expr.factory.product(a.left.child(0), a.right),
                                    a.left.child(1));
            }
            else if (a.right instanceof Fraction)
            {
                // With only the right operand a fraction, a (c/d) becomes (a c) / d.
                expr =  Expr.factory.fractionLike((Fraction) a.right,
                                Expr.factory.product(a.left, a.right.child(0)),
                                a.right.child(1));
            }
        }
        // Only the node passed in is rewritten here; enter passes nodes through unchanged.
        return expr;
    }

    @Override
    public Expr enter(Expr expr)
    {
        return expr;
    }
}
