/*
 * Summation over an index variable, from a lower to an upper bound with a step. Replacing the sum
 * with itself expands its parts and tries closed forms. Replacing any other target pushes the
 * replacement into the four parts. removeFrom either writes out a sum with constant bounds as its
 * terms or splits a sum whose term is a two-operand addition. Numeric accumulation starts at zero.
 */
package com.c.a.expr;

import com.cymero.expr.FontStyle;

public class Summation extends IterativeOperator
{
    @Override
    protected String operatorName() {
        return "\u2211";
    }

    @Override
    SeriesAccumulator newAccumulator() {
        return new SumAccumulator(this, this, 0.0);
    }

    public Summation() {
        // The variable field holds the operator symbol as a normal-style constant.
        this.variable = Summation.factory.constant("\u2211");
        this.variable.setStyle(FontStyle.normal);
    }

    /**
     * Replaces {@code target} in all parts of the sum. Passing the sum itself expands the parts
     * and tries the closed forms for constant terms and for sums of n, n^2 and n^3.
     */
    @Override
    public Expr replace(final Expr target) {
        Expr result = this;
        if (target != this) {
            // Any other target is replaced inside the lower bound, upper bound, term and step;
            // this sum is changed in place and returned.
            this.setLower(this.getLower().replace(target));
            this.upperBound = this.upperBound.replace(target);
            this.term = this.term.replace(target);
            this.step = this.step.replace(target);
        }
        else {
            this.setLower(this.getLower().expand());
            this.upperBound = this.upperBound.expand();
            this.term = this.term.expand();
            this.step = this.step.expand();
            // Closed forms are tried only for a real term with step 1. The branches are checked in
            // order and the first one that fits wins; otherwise the sum with expanded parts is
            // returned.
            if (this.term.isReal() && this.step.equalsValue(1.0)) {
                if (this.getLower().isStructurallyConstant() && this.upperBound.isStructurallyConstant() && !this.term.containsAny(this.getIndexVariable()) && this.step.isStructurallyConstant() && !this.step.equalsValue(0.0)) {
                    // Counts the terms numerically and clamps at zero. Lower 3 and upper 7 give (7
                    // - 3) / 1 + 1 = 5, while lower 5 and upper 2 give -2 and so 0. A fractional
                    // span such as 1 to 2.5 gives 2.5.
                    final double count = Math.max(0.0, (this.upperBound.value() - this.getLower().value()) / this.step.value() + 1.0);
                    result = Summation.factory.product(Summation.factory.signedConstant(count), this.term);
                }
                else if (this.getLower().isConstant() && this.term.isConstant() && this.step.equalsValue(1.0)) {
                    // Keeps the count symbolic, as (upper - lower + 1) times the term, when the
                    // upper bound is not a structural constant.
                    result = Summation.factory.product(Summation.factory.addition(Summation.factory.subtraction(this.upperBound, this.getLower()), Summation.factory.makeConstant(1.0)), this.term);
                }
                else if (this.getLower().equalsValue(1.0) && this.getIndexVariable().matches(this.term) && this.step.equalsValue(1.0)) {
                    // n(n+1)/2
                    final Expr upper = this.upperBound;
                    // The upper bound appears twice in the result, so the second use is a copy and
                    // no node is shared. For upper 4 this gives 4·5/2 = 10.
                    final AdditionNode next = Summation.factory.addition(this.upperBound.copy(), Summation.factory.makeConstant(1.0));
                    result = Summation.factory.divide(Summation.factory.product(upper, next), Summation.factory.makeConstant(2.0));
                }
                else if (this.getLower().equalsValue(1.0) && this.term instanceof PowerExpression && this.step.equalsValue(1.0)) {
                    final PowerExpression powerExpression = (PowerExpression)this.term;
                    if (powerExpression.left.matches(this.getIndexVariable()) && powerExpression.right.equalsValue(2.0)) {
                        // n(n+1)(2n+1)/6
                        final Expr upper = this.upperBound;
                        final AdditionNode next = Summation.factory.addition(this.upperBound.copy(), Summation.factory.makeConstant(1.0));
                        // For upper 3 the formula gives 3·4·7/6 = 14.
                        final AdditionNode twiceNext = Summation.factory.addition(Summation.factory.product(Summation.factory.makeConstant(2.0), this.upperBound.copy()), Summation.factory.makeConstant(1.0));
                        result = Summation.factory.divide(Summation.factory.product(Summation.factory.product(upper, next), twiceNext), Summation.factory.makeConstant(6.0));
                    }
                    else if (powerExpression.left.matches(this.getIndexVariable()) && powerExpression.right.equalsValue(3.0)) {
                        // n^2(n+1)^2/4
                        final PowerExpression upperSquared = Summation.factory.powerExpr(this.upperBound, Summation.factory.makeConstant(2.0));
                        // For upper 3 this gives 9·16/4 = 36. Any other exponent leaves the sum as
                        // it is.
                        final PowerExpression nextSquared = Summation.factory.powerExpr(Summation.factory.addition(this.upperBound.copy(), Summation.factory.makeConstant(1.0)), Summation.factory.makeConstant(2.0));
                        result = Summation.factory.divide(Summation.factory.product(upperSquared, nextSquared), Summation.factory.makeConstant(4.0));
                    }
                }
                else if (!this.dependsOn(this.term, this.getIndexVariable()) && this.step.equalsValue(1.0)) {
                    // Last case, for a term free of the index: the count is expanded and
                    // multiplied by the term.
                    final Expr count = Summation.factory.addition(Summation.factory.subtraction(this.upperBound, this.getLower()), Summation.factory.makeConstant(1.0)).expand();
                    result = Summation.factory.product(count, this.term);
                }
            }
        }
        return result;
    }

    @Override
    public Expr replaceRef(final ExpressionHolder expressionHolder) {
        return Expr.defaults.visit(this, expressionHolder);
    }

    @Override
    public Expr replaceNode(final ExpressionHolder expressionHolder) {
        return Expr.printer.visit(this, expressionHolder);
    }

    @Override
    public Expr removeFrom(final Expr target) {
        Expr result = this;
        // A zero step leaves the sum unchanged for every target.
        if (!this.step.equalsValue(0.0)) {
            if (target == this || target == null) {
                if (this.getLower().isStructurallyConstant() && this.upperBound.isStructurallyConstant() && this.step.isStructurallyConstant()) {
                    // With constant bounds and step, expandTerms gets the addition node class and
                    // a plus wrapper to write the sum out.
                    result = this.expandTerms(AdditionNode.class, Summation.factory.wrapper("+"));
                }
                else if (this.term instanceof AdditionNode2) {
                    // split the sum over the two operands of the term
                    final Expr first = Summation.factory.sumExpr2(this.getLower().copy(), this.upperBound.copy(), this.term.child(0), (Variable) this.getIndexVariable().copy(), this.step.copy());
                    // The first half takes copies while the second reuses this sum's own parts, so
                    // the two halves share no nodes.
                    final Summation second = Summation.factory.sumExpr2(this.getLower(), this.upperBound, this.term.child(1), (Variable) this.getIndexVariable(), this.step);
                    // The first half is processed again with itself as target, so it may be
                    // written out or split further; the second half stays a sum.
                    final Expr firstRemoved = first.removeFrom(first);
                    // Rebuilds a node of the term's own binary kind, with the two halves as its
                    // operands.
                    result = Summation.factory.cloneComposite((BinaryExpr)this.term, firstRemoved, second);
                }
            }
            else {
                // Any other target is removed from each part in place, and the sum itself is
                // returned.
                this.setLower(this.getLower().removeFrom(target));
                this.upperBound = this.upperBound.removeFrom(target);
                this.term = this.term.removeFrom(target);
                this.step = this.step.removeFrom(target);
            }
        }
        return result;
    }

    @Override
    public ValueShape getShape() {
        return this.term.getShape();
    }

    @Override
    public Expr copy() {
        // Deep copy of all five parts, with the index variable cast back to Variable.
        return Summation.factory.sumExpr2(this.getLower().copy(), this.upperBound.copy(), this.term.copy(), (Variable) this.getIndexVariable().copy(), this.step.copy());
    }
}
