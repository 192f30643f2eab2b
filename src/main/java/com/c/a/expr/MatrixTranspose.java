/*
 * Represents the postfix transpose of an expression. getSpecial fills transposeCache lazily from
 * the operand, and replace and expand clear it whenever the operand changes. Entry and size
 * queries fill the cache and then read from it. getTransposedMatrix builds a transposed container,
 * conjugating Conjugatable entries of a sized indexed operand; expand returns its toExpr for
 * IndexedExpr and Tuple operands. hasDefault and getSize answer from the operand rather than from
 * the cache.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class MatrixTranspose extends PostfixOp implements IndexedExpr, ParsedExpr {
    /**
     * Null means not computed yet.
     */
    Matrix transposeCache;

    MatrixTranspose() {
    }

    @Override
    public Matrix getSpecial() {
        // The cache is cleared by expand() and replace(). A non-ParsedExpr operand is wrapped as a
        // one-element matrix before transposing.
        if (transposeCache == null) {
            if (operand instanceof ParsedExpr) {
                transposeCache = ((ParsedExpr) operand).getSpecial();
            } else {
                transposeCache = factory.makeEmpty();
                transposeCache.add(operand);
            }
            // The transpose is applied after either branch, so a 2x3 special matrix yields a 3x2
            // cache.
            transposeCache = transposeCache.transpose();
        }
        return transposeCache != null ? transposeCache : factory.makeEmpty();
    }

    public ExprContainer getTransposedMatrix() {
        ExprContainer trans;
        if (operand instanceof ParsedExpr) {
            ParsedExpr parsedExpr = (ParsedExpr) operand;
            trans = parsedExpr.getSpecial().transpose();
        } else if (operand instanceof IndexedExpr && ((IndexedExpr) operand).hasDefault()) {
            IndexedExpr index = (IndexedExpr) operand;
            int xDim = index.lengthOf(0);
            int yDim = index.lengthOf(1);
            Matrix m = factory.makeEmpty();
            for (int y = 0; y < xDim; y++) {
                Tuple row = factory.tuple();
                for (int x = 0; x < yDim; x++) {
                    Expr e = index.getEntry(y, x);
                    // Conjugatable entries are conjugated before transposing, while other entries
                    // are kept as they are.
                    row.add(e instanceof Conjugatable ? ((Conjugatable) e).conjugate() : e);
                }
                m.appendRow(row);
            }
            trans = m.transpose();
        } else if (operand instanceof ExprBase && ((ExprBase) operand).hasDefault()) {
            ExprBase vec = (ExprBase) operand;
            // A sized vector goes through Matrix.fromRows and is then transposed.
            trans = Matrix.fromRows(vec).transpose();
        } else {
            // Falls back to this node itself when no branch applies.
            trans = this;
        }
        return trans;
    }

    @Override
    public Variable apply(Variable from) {
        return factory.matrixExpr(from);
    }

    @Override
    public Expr replace(Expr equiv) {
        if  (equiv == this || equiv == null) {
            return expand();
        }
        // The cache is cleared before the operand changes, so the next query recomputes from the
        // new operand.
        transposeCache = null;
        operand = operand.replace(equiv);
        return this;
    }

    @Override
    public void draw(Renderer r) {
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
        // As in the inverse layout, offset 16 moves the column back by 8 and sets the offset to 12
        // while the mark is laid out.
        p.column -= orig * 2 / 4;
        p.offset = orig * 3 / 4;
        prefix.layout(r, p);
        p.offset = orig;
        p.column = bounds.baseline;
        bounds.width = p.line - bounds.left;
        bounds.above = bounds.baseline - Math.min(operand.bounds.baseline - operand.bounds.above, prefix.bounds.baseline - prefix.bounds.above);
        bounds.below = Math.max(operand.bounds.baseline + operand.bounds.below, prefix.bounds.baseline + prefix.bounds.below) - bounds.baseline;
    }

    @Override
    public Expr getOperand(int index) {
        // getSpecial fills the cache first, so reads come from the transposed matrix.
        getSpecial();
        return transposeCache.getOperand(index);
    }

    @Override
    public Expr getOperandAt(int index) {
        getSpecial();
        return transposeCache.getOperand(index);
    }

    @Override
    public Expr getEntry(int row, int column) {
        getSpecial();
        return transposeCache.getEntry(row, column);
    }

    @Override
    public Expr getSlot(int row, int column) {
        getSpecial();
        return transposeCache.getEntry(row, column);
    }

    @Override
    public boolean hasDefault() {
        // Sized when the operand is real or is a sized ExprList.
        return operand.isReal() || operand instanceof ExprList && ((ExprList) operand).hasDefault();
    }

    @Override
    public Expr expand() {
        // The cache is cleared because the operand is about to be replaced by its expansion.
        transposeCache = null;
        operand = operand.expand();
        return operand instanceof IndexedExpr ||
                operand instanceof Tuple ?
                getTransposedMatrix().toExpr() :
                this;
    }

    @Override
    public ExprList getSpec() {
        return factory.makeEmpty();
    }

    @Override
    public int lengthOf(int dim) {
        getSpecial();
        return transposeCache.lengthOf(dim);
    }

    @Override
    public Expr wrap(Expr scalar) {
        if (operand instanceof IndexedExpr) {
            IndexedExpr index = (IndexedExpr) operand;
            if (index.hasDefault()) {
                // Dimensions are swapped, so a 2x3 operand yields (3, 2).
                scalar = factory.tuple(new Expr[]{
                        factory.makeConstant(index.lengthOf(1)),
                        factory.makeConstant(index.lengthOf(0))});
            }
        }
        return scalar;
    }

    @Override
    public boolean contains(Expr ref) {
        // A container operand answers for itself; otherwise ref is matched against the operand.
        return operand instanceof ExprContainer ? ((ExprContainer) operand).contains(ref) : ref.matches(operand);
    }

    @Override
    public ValueShape getShape() {
        return ValueShape.matrix;
    }

    @Override
    public String toString() {
        return operand.toString() + 'ʈ';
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
        return transposeCache.getRange();
    }

    @Override
    public int getSize() {
        // A real operand counts as 1, an ExprList gives its own size, and any other operand gives
        // 0.
        return operand.isReal() ? 1 :
                operand instanceof ExprList ? ((ExprList) operand).getSize() : 0;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }
}
