/*
 * Represents the postfix inverse of a matrix expression. getSpecial computes the inverse lazily by
 * calling power() on the operand's special matrix and caches it in inverseCache. Each entry and
 * size query (getOperand, getEntry, lengthOf, getRange, getSize, hasDefault) first calls
 * getSpecial. It then answers from the cached inverse when one exists, and otherwise from the
 * operand cast to Matrix. evaluate and expand return the cached inverse or this node. removeFrom
 * rewrites inverses of products and powers.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class MatrixInverse extends PostfixOp implements IndexedExpr, ParsedExpr {
    /**
     * Stays null while the operand is not a ParsedExpr or power() gives back no distinct result,
     * so getSpecial retries on every call until an inverse is found.
     */
    Matrix inverseCache;

    MatrixInverse() {
    }

    @Override
    public Matrix getSpecial() {
        // Once the cache is set it is returned as is; a non-ParsedExpr operand never gets an
        // inverse computed.
        if (inverseCache == null && (operand instanceof ParsedExpr)) {
            Matrix special = ((ParsedExpr) operand).getSpecial();
            inverseCache = (Matrix) special.power();
            // If power() hands back the operand itself, or the matrix it was called on, this counts
            // as no inverse. Callers then fall back to the operand.
            if (inverseCache == operand || inverseCache == special) {
                inverseCache = null;
            }
        }
        // With no inverse a fresh empty matrix is returned, so this method does not hand null to
        // its callers.
        return inverseCache != null ? inverseCache : factory.makeEmpty();
    }

    @Override
    public Variable apply(Variable from) {
        return factory.matrixExpr(from);
    }

    @Override
    public Expr replace(Expr equiv) {
        // Replacing this node itself, or null, means simplify: expand() gives the cached inverse
        // or this. Any other target is replaced inside the operand.
        if (this == equiv || equiv == null) {
            return expand();
        }
        operand = operand.replace(equiv);
        return this;
    }

    @Override
    public void draw(Renderer r) {
        // The operand is drawn first, and then prefix, which holds the postfix mark.
        operand.draw(r);
        prefix.draw(r);
    }

    @Override
    public void layout(Renderer r, Position p) {
        bounds.left = p.line;
        bounds.baseline = p.column;
        operand.layout(r, p);
        // the postfix mark is raised and shrunk like a superscript
        int orig = p.offset;
        // With offset 16 the column moves back by 8 and the offset becomes 12; integer division
        // truncates odd values, so offset 5 gives 2 and 3.
        p.column -= orig * 2 / 4;
        p.offset = orig * 3 / 4;
        prefix.layout(r, p);
        // Offset and column are restored so that whatever is laid out next starts from the
        // caller's values, while p.line keeps the advance made by both children.
        p.offset = orig;
        p.column = bounds.baseline;
        bounds.width = p.line - bounds.left;
        // above reaches from the baseline to the higher top of operand and mark, and below reaches
        // down to the lower bottom. For example, baseline 10 with tops at 2 and 0 gives above =
        // 10.
        bounds.above = bounds.baseline - Math.min(operand.bounds.baseline - operand.bounds.above, prefix.bounds.baseline - prefix.bounds.above);
        bounds.below = Math.max(operand.bounds.baseline + operand.bounds.below, prefix.bounds.baseline + prefix.bounds.below) - bounds.baseline;
    }

    @Override
    public Expr getOperand(int index) {
        getSpecial();
        // When no inverse exists the operand must be a Matrix, or the cast throws
        // ClassCastException.
        return inverseCache != null ? inverseCache.getOperand(index) : ((Matrix) operand).getOperand(index);
    }

    @Override
    public Expr evaluate() {
        getSpecial();
        return inverseCache != null ? inverseCache : this;
    }

    @Override
    public Expr getOperandAt(int index) {
        return getOperand(index);
    }

    @Override
    public Expr getEntry(int row, int column) {
        getSpecial();
        return inverseCache != null ? inverseCache.getEntry(row, column) : ((Matrix) operand).getEntry(row, column);
    }

    @Override
    public Expr derive() {
        // An inverse applied to an inverse collapses to child 0 of the inner inverse; any other
        // operand leaves this node unchanged.
        return operand instanceof MatrixInverse ? operand.child(0) : this;
    }

    @Override
    public Expr getSlot(int row, int column) {
        return getEntry(row, column);
    }

    @Override
    public boolean hasDefault() {
        getSpecial();
        return inverseCache != null && inverseCache.hasDefault();
    }

    @Override
    public Expr expand() {
        operand = operand.expand();
        getSpecial();
        return inverseCache != null ? inverseCache : this;
    }

    @Override
    public Expr removeFrom(Expr expr) {
        Expr op;
        // Removal aimed below this node descends into the operand; removing this node itself
        // rewrites the inverse.
        if (expr != this && expr != null) {
            operand = operand.removeFrom(expr);
            op = this;
        } else {
            // (AB)^-1 becomes B^-1 A^-1 with the order reversed, and each new inverse is derived
            // so that a double inverse collapses.
            if (operand instanceof ProductExpr) {
                ProductExpr ep = (ProductExpr) operand;
                op = factory.productExpr(
                        factory.matrixInverse(ep.right).derive(),
                        factory.matrixInverse(ep.left).derive());
            } else if (operand instanceof PowerExpression) {
                PowerExpression pow = (PowerExpression) operand;
                // The power node is changed in place and returned. A real exponent is multiplied by
                // -1; otherwise the base is wrapped in an inverse.
                if (pow.right.isReal()) {
                    // For example A^2 becomes A^(2·-1), while A^n with a non-real n becomes
                    // (A^-1)^n.
                    pow.right = factory.product(pow.right, factory.signedConstant(-1.0));
                } else {
                    pow.left = factory.matrixInverse(pow.left);
                }
                op = pow;
            } else {
                // Other operands keep the inverse node.
                op = this;
            }
        }
        return op;
    }

    @Override
    public ExprList getSpec() {
        return factory.makeEmpty();
    }

    @Override
    public int lengthOf(int dim) {
        getSpecial();
        return inverseCache != null ? inverseCache.lengthOf(dim) : ((Matrix) operand).lengthOf(dim);
    }

    @Override
    public Precedence precedence() {
        // toString compares this ordinal with the operand's to decide on parentheses.
        return Precedence.exponent;
    }

    @Override
    public Expr wrap(Expr scalar) {
        // A sized operand yields a (rows, columns) tuple of its own dimensions, for example (2, 3)
        // for a 2x3 operand; otherwise the given scalar is returned.
        if (operand instanceof IndexedExpr) {
            IndexedExpr index = (IndexedExpr) operand;
            if (index.hasDefault()) {
                scalar = factory.tuple(new Expr[]{factory.makeConstant(index.lengthOf(0)), factory.makeConstant(index.lengthOf(1))});
            }
        }
        return scalar;
    }

    @Override
    public boolean contains(Expr ref) {
        return false;
    }

    @Override
    public ValueShape getShape() {
        return ValueShape.matrix;
    }

    @Override
    public String toString() {
        // An operand whose precedence ordinal is below the exponent ordinal is parenthesized
        // before the "^-1" suffix.
        return operand.precedence().ordinal() < precedence().ordinal() ?
                "(" + operand.toString() + ")^-1" :
                operand.toString() + "^-1";
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public ValueProvider getValues() {
        return null;
    }

    @Override
    public ChildIterator getRange() {
        getSpecial();
        return inverseCache != null ? inverseCache.getRange() : ((Matrix) operand).getRange();
    }

    @Override
    public int getSize() {
        getSpecial();
        // Size is the row count of the cached inverse, or of the operand when no inverse is
        // cached.
        return inverseCache != null ? inverseCache.rowCount : ((Matrix) operand).rowCount;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }
}
