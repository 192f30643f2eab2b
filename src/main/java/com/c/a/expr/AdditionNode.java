/*
 * Represents a two-operand sum. value and evaluateWith add the operands, toFraction adds their
 * fractions, and getLeftmost/getRightmost follow nested AdditionNode2 children down to the
 * outermost operand. derive and expand return a node the caller must store in place of this one.
 * withSign and expand also rewrite this node's own left/right fields.
 */
package com.c.a.expr;

public class AdditionNode extends AdditionNode2 {
    AdditionNode() {
        super();
    }

    @Override
    public Expr getLeftmost() {
        if (left instanceof AdditionNode2) {
            AdditionNode2 sub = (AdditionNode2) left;
            return sub.getLeftmost();
        }
        return left;
    }

    @Override
    public Expr getRightmost() {
        if (right instanceof AdditionNode2) {
            AdditionNode2 sub = (AdditionNode2) right;
            return sub.getRightmost();
        }
        return right;
    }

    @Override
    public double value() {
        return left.value() + right.value();
    }

    @Override
    public double evaluateWith(double lhs, double rhs) {
        return lhs + rhs;
    }

    @Override
    public Expr replaceRef(ExpressionHolder target) {
        return defaults.visit(this, target);
    }

    @Override
    public Expr withSign(boolean recurse) {
        // Rotates a right-nested sum: a + (b + c) becomes (a + b) + c, with the old right child as
        // the new root. With recurse set, the new root repeats the step, so a whole right-leaning
        // chain ends up left-leaning.
        Expr newRoot;

        if (right instanceof AdditionNode2) {
            AdditionNode2 rightChild = (AdditionNode2) right;
            newRoot = rightChild;
            right = rightChild.left;
            // right must take rightChild.left before that field is overwritten with this;
            // otherwise b would be lost.
            rightChild.left = this;

            if (recurse)
                newRoot = rightChild.withSign(recurse);
        } // rotate so the right child becomes the new root
        else
            newRoot = this;

        return newRoot;
    }

    @Override
    public Expr replaceNode(ExpressionHolder target) {
        return printer.visit(this, target);
    }

    @Override
    public Expr derive() {
        Expr res = this;

        if (debug) return res;

        // Only the first matching rule applies. An integer-constant sum folds to one signed
        // constant, and for x + 0 the node x itself is returned, not a copy.
        if (isIntegerConstant())
            res = factory.signedConstant(value());
        else if (left.equalsValue(0.0)) res = right;
        else if (right.equalsValue(0.0)) res = left;
        else if (right instanceof Negation)    // a + (-x) -> a - x
            res = factory.subtraction(left, right.child(0)).derive();
        else if (right instanceof NegationOp)
            res = factory.additiveOp(left, right.child(0)).derive();
        return res;
    }

    @Override
    public Expr expand() {
        Expr res = this;

        left = left.expand();
        right = right.expand();

        // Children were expanded and stored back just above. Left is tested before right, so when
        // both match only visitPre runs, and an ExprList on either side leaves the sum as is.
        if (left instanceof ExpressionVisitor)
            res = simplifier.visitPre(this);
        else if (right instanceof ExpressionVisitor)
            res = simplifier.visitPost(this);
        else if ((left instanceof ExprList) || (right instanceof ExprList))
            res = this;
        else res = resolver.visitSum(this);

        return res;
    }

    @Override
    protected SignedFraction toFraction() {
        return left.toFraction().add(right.toFraction());
    }
}
