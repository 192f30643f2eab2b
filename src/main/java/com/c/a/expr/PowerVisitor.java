/*
 * Expands both operands of fraction, power, product and AdditionNode2 nodes in place, then lets an
 * operand that is itself an ExpressionVisitor take over the node: the left operand in the visitPre
 * methods, the right one in visitPost. Without such an operand, the same node, now changed, is
 * returned.
 */
package com.c.a.expr;

public class PowerVisitor implements ExpressionVisitor {
    /**
     * Writes the expand() results back onto e itself, so the caller's node is changed before any
     * delegation. Both children must be non-null.
     */
    private void assignChildren(BinaryExpr e) {
        e.left = e.left.expand();
        e.right = e.right.expand();
    }

    @Override
    public Expr visitPre(Fraction e) {
        assignChildren(e);
        // Hands the whole node to the operand when that operand is itself an ExpressionVisitor.
        // Otherwise e is returned with its operands already expanded. The visitPost methods test the
        // right operand the same way.
        return e.left instanceof ExpressionVisitor ? ((ExpressionVisitor) e.left).visitPre(e) : e;
    }

    @Override
    public Expr visitPre(PowerExpression e) {
        assignChildren(e);
        return e.left instanceof ExpressionVisitor ? ((ExpressionVisitor) e.left).visitPre(e) : e;
    }

    @Override
    public Expr visitPre(Product e) {
        assignChildren(e);
        return e.left instanceof ExpressionVisitor ? ((ExpressionVisitor) e.left).visitPre(e) : e;
    }

    @Override
    public Expr visitPre(AdditionNode2 e) {
        assignChildren(e);
        return e.left instanceof ExpressionVisitor ? ((ExpressionVisitor) e.left).visitPre(e) : e;
    }

    @Override
    public Expr visitPost(Fraction e) {
        assignChildren(e);
        return e.right instanceof ExpressionVisitor ? ((ExpressionVisitor) e.right).visitPost(e) : e;
    }

    @Override
    public Expr visitPost(PowerExpression e) {
        assignChildren(e);
        return e.right instanceof ExpressionVisitor ? ((ExpressionVisitor) e.right).visitPost(e) : e;
    }

    @Override
    public Expr visitPost(Product e) {
        assignChildren(e);
        return e.right instanceof ExpressionVisitor ? ((ExpressionVisitor) e.right).visitPost(e) : e;
    }

    @Override
    public Expr visitPost(AdditionNode2 e) {
        assignChildren(e);
        return e.right instanceof ExpressionVisitor ? ((ExpressionVisitor) e.right).visitPost(e) : e;
    }
}
