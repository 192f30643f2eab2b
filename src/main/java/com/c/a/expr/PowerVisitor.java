package com.c.a.expr;

public class PowerVisitor implements ExpressionVisitor {
    /**
     * Mutates e, replacing both operands with their expanded forms before dispatch.
     */
    private void assignChildren(Composite e) {
        e.left = e.left.expand();
        e.right = e.right.expand();
    }

    @Override
    public Expr substituteLeft(Fraction e) {
        assignChildren(e);
        // Hands the whole node to the operand when that operand is itself an ExpressionVisitor.
        // Otherwise e is returned with its operands already expanded. The Right methods test the
        // right operand the same way.
        return e.left instanceof ExpressionVisitor ? ((ExpressionVisitor) e.left).substituteLeft(e) : e;
    }

    @Override
    public Expr substituteLeftMul(PowerExpression e) {
        assignChildren(e);
        return e.left instanceof ExpressionVisitor ? ((ExpressionVisitor) e.left).substituteLeftMul(e) : e;
    }

    @Override
    public Expr substituteLeftPow(Product e) {
        assignChildren(e);
        return e.left instanceof ExpressionVisitor ? ((ExpressionVisitor) e.left).substituteLeftPow(e) : e;
    }

    @Override
    public Expr substituteLeftNeg(AdditionNode2 e) {
        assignChildren(e);
        return e.left instanceof ExpressionVisitor ? ((ExpressionVisitor) e.left).substituteLeftNeg(e) : e;
    }

    @Override
    public Expr substituteRight(Fraction e) {
        assignChildren(e);
        return e.right instanceof ExpressionVisitor ? ((ExpressionVisitor) e.right).substituteRight(e) : e;
    }

    @Override
    public Expr substituteRightMul(PowerExpression e) {
        assignChildren(e);
        return e.right instanceof ExpressionVisitor ? ((ExpressionVisitor) e.right).substituteRightMul(e) : e;
    }

    @Override
    public Expr substituteRightPow(Product e) {
        assignChildren(e);
        return e.right instanceof ExpressionVisitor ? ((ExpressionVisitor) e.right).substituteRightPow(e) : e;
    }

    @Override
    public Expr substituteRightNeg(AdditionNode2 e) {
        assignChildren(e);
        return e.right instanceof ExpressionVisitor ? ((ExpressionVisitor) e.right).substituteRightNeg(e) : e;
    }
}
