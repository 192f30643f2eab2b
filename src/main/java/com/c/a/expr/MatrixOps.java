/*
 * Static helpers that build and combine matrix expressions through the shared Expr.factory.
 * determinant expands sized square matrices by first-row cofactors built with minor, and wraps
 * other matrices in factory.dualStick. scaleMatrix applies a prefix operator to every entry.
 * differentiateProduct and differentiateQuotient apply a binary operator entry by entry after
 * fitting the other operand to the sized matrix. That fitting uses identityWithSymbols,
 * augmentColumn or identityRelation, which describe matrices as matrixSum generators over the
 * symbols _x and _y.
 */
package com.c.a.expr;

class MatrixOps {
    /**
     * Builds a new matrix from every row except skipRow and every column except skipColumn; each
     * kept entry goes through copy(). For example, a 3x3 matrix with skip (0, 1) keeps rows 1 and
     * 2 and columns 0 and 2.
     */
    private static Matrix minor(IndexedExpr matrix, int skipRow, int skipColumn) {
        Matrix result = Expr.factory.makeEmpty();
        int rows = matrix.lengthOf(0);
        int columns = matrix.lengthOf(1);
        for (int y = 0; y < rows; ++y) {
            if (y != skipRow) {
                Tuple row = Expr.factory.tuple();
                for (int x = 0; x < columns; ++x) {
                    if (x != skipColumn) {
                        row.add(matrix.getSlot(y, x).copy());
                    }
                }
                result.appendRow(row);
            }
        }
        return result;
    }

    // Every entry of the rows x columns matrix is the given value.
    public static MatrixSum identityWithSymbols(int rows, int columns, Expr value) {
        // The rows and columns ranges are series built from the constants 1, rows, 1 and 1,
        // columns, 1, bound to _x and _y.
        ExprFactory factory = Expr.factory;
        return factory.matrixSum(value,
                (ExprContainer) factory.series(factory.makeConstant(1.0), factory.makeConstant(rows), factory.makeConstant(1.0)),
                (Expr) Expr.factory.constant("_x"),
                (ExprContainer) factory.series(factory.makeConstant(1.0), factory.makeConstant(columns), factory.makeConstant(1.0)),
                (Expr) Expr.factory.constant("_y"));
    }

    public static Expr determinant(IndexedExpr matrix) {
        ExprFactory factory = Expr.factory;
        Expr result;
        // A matrix without known dimensions stays symbolic as a dualStick node.
        if (!matrix.hasDefault()) {
            result = factory.dualStick(matrix);
        } else {
            int rows = matrix.lengthOf(0);
            int columns = matrix.lengthOf(1);
            // A non-square matrix also stays as a dualStick node.
            if (columns != rows) {
                result = factory.dualStick(matrix);
            } else if (columns == 1) {
                // A 1x1 matrix's determinant is its single entry.
                result = matrix.getEntry(0, 0);
            } else if (columns == 2) {
                // Forms a·d − b·c; [[1, 2], [3, 4]] gives 1·4 − 2·3.
                result = factory.subtraction(factory.product(matrix.getEntry(0, 0), matrix.getEntry(1, 1)).derive(),
                        factory.product(matrix.getEntry(0, 1), matrix.getEntry(1, 0)).derive()).derive();
            } else {
                // Laplace expansion along the first row
                result = factory.makeConstant(0.0);
                // Signs alternate by column, so even columns add and odd columns subtract,
                // starting from 0. For a 3x3 matrix this gives a00·|M00| − a01·|M01| + a02·|M02|.
                // Each minor is wrapped in dualStick rather than expanded here.
                for (int column = 0; column < columns; ++column) {
                    DualStickNode minorDeterminant = factory.dualStick((IndexedExpr) minor(matrix, 0, column));
                    Expr term = factory.product(matrix.getEntry(0, column), minorDeterminant).derive();
                    if (column % 2 == 0) {
                        result = factory.addition(result, term).derive();
                    } else {
                        result = factory.subtraction(result, term).derive();
                    }
                }
            }
        }
        return result;
    }

    public static Expr scaleMatrix(IndexedExpr index, PrefixOp op) {
        // For a sized matrix every entry is wrapped with op, so the negation of [[a, b]] becomes
        // [[−a, −b]]; an unsized one returns op itself.
        if (index.hasDefault()) {
            Matrix matrix = Expr.factory.makeEmpty();
            int rows = index.lengthOf(0);
            int columns = index.lengthOf(1);
            for (int y = 0; y < rows; y++) {
                Tuple row = Expr.factory.tuple();
                for (int x = 0; x < columns; x++) {
                    row.add(Expr.factory.prefixWith(op, index.getEntry(y, x)));
                }
                matrix.appendRow(row);
            }
            return matrix;
        }
        return op;
    }

    /**
     * Entrywise combination. The left side must be an IndexedExpr or the cast throws. The right
     * side is shaped to left's rows x columns: a real becomes a constant matrix, a vector of
     * length columns fills every row, an identity matrix becomes the 1/0 relation matrix, and a matrix
     * must have equal dimensions. Any mismatch returns op unchanged.
     */
    public static Expr differentiateProduct(BinaryExpr op) {
        Expr result = op;
        IndexedExpr left = (IndexedExpr) op.left;
        if (!left.hasDefault()) {
            return result;
        }
        int rows = left.lengthOf(0);
        int columns = left.lengthOf(1);
        IndexedExpr other;
        if (op.right.isReal()) {
            other = identityWithSymbols(rows, columns, op.right);
        } else if (op.right instanceof ExprBase) {
            ExprBase vector = (ExprBase) op.right;
            if (!vector.hasDefault() || vector.getSize() != columns) {
                return result;
            }
            other = augmentColumn(rows, columns, op.right);
        } else if (op.right instanceof IdentityMatrixExpr) {
            other = identityRelation(rows, columns);
        } else {
            if (!(op.right instanceof IndexedExpr)) {
                return result;
            }
            other = (IndexedExpr) op.right;
            if (!other.hasDefault() || rows != other.lengthOf(0) || columns != other.lengthOf(1)) {
                return result;
            }
        }
        Matrix matrix = Expr.factory.makeEmpty();
        // The column count is set before any row is appended, so it is present even when rows is
        // 0.
        matrix.setColumnCount(columns);
        for (int y = 0; y < rows; ++y) {
            Tuple row = Expr.factory.tuple();
            for (int x = 0; x < columns; ++x) {
                // Each of the rows·columns entries is rebuilt separately from op through
                // cloneComposite with the left entry first, then derived; a 2x2 input yields four
                // new nodes.
                row.add(Expr.factory.cloneComposite(op, left.getEntry(y, x), other.getEntry(y, x)).derive());
            }
            matrix.appendRow(row);
        }
        return matrix;
    }

    // Entry is 1 where _x equals _y and 0 elsewhere.
    private static IndexedExpr identityRelation(int rows, int columns) {
        // The comparison _x = _y selects 1 or 0, so once indices are substituted, entry (2, 2) is
        // 1 and entry (1, 2) is 0.
        ExprFactory factory = Expr.factory;
        return factory.matrixSum(
                factory.piecewise((Expr) Expr.factory.comparison("=", factory.constant("_x"), factory.constant("_y")),
                        factory.makeConstant(1.0), factory.makeConstant(0.0)),
                (ExprContainer) factory.series(factory.makeConstant(1.0), factory.makeConstant(rows), factory.makeConstant(1.0)),
                (Expr) Expr.factory.constant("_x"),
                (ExprContainer) factory.series(factory.makeConstant(1.0), factory.makeConstant(columns), factory.makeConstant(1.0)),
                (Expr) Expr.factory.constant("_y"));
    }

    // Every row of the matrix is the given vector, indexed by _y.
    private static MatrixSum augmentColumn(int rows, int columns, Expr vector) {
        // Entry (x, y) is the call vector(_y), with _y taken from the column range, so each row
        // repeats the vector's entries.
        ExprFactory factory = Expr.factory;
        return factory.matrixSum(
                (Expr) factory.functionCall(vector, factory.argumentList(new Expr[]{factory.constant("_y")})),
                (ExprContainer) factory.series(factory.makeConstant(1.0), factory.makeConstant(rows), factory.makeConstant(1.0)),
                (Expr) Expr.factory.constant("_x"),
                (ExprContainer) factory.series(factory.makeConstant(1.0), factory.makeConstant(columns), factory.makeConstant(1.0)),
                (Expr) Expr.factory.constant("_y"));
    }

    /**
     * Mirrors differentiateProduct with the roles swapped. The right operand must be an
     * IndexedExpr or the cast throws, and it fixes rows and columns. The left operand is fitted by
     * the same rules, and any mismatch returns op unchanged.
     */
    public static Expr differentiateQuotient(BinaryExpr op) {
        Expr result = op;
        IndexedExpr right = (IndexedExpr) op.right;
        if (!right.hasDefault()) {
            return result;
        }
        int rows = right.lengthOf(0);
        int columns = right.lengthOf(1);
        IndexedExpr other;
        if (op.left.isReal()) {
            other = identityWithSymbols(rows, columns, op.left);
        } else if (op.left instanceof ExprBase) {
            ExprBase vector = (ExprBase) op.left;
            if (!vector.hasDefault() || vector.getSize() != columns) {
                return result;
            }
            other = augmentColumn(rows, columns, op.left);
        } else if (op.left instanceof IdentityMatrixExpr) {
            other = identityRelation(rows, columns);
        } else {
            if (!(op.left instanceof IndexedExpr)) {
                return result;
            }
            other = (IndexedExpr) op.left;
            if (!other.hasDefault() || rows != other.lengthOf(0) || columns != other.lengthOf(1)) {
                return result;
            }
        }
        Matrix matrix = Expr.factory.makeEmpty();
        matrix.setColumnCount(columns);
        for (int y = 0; y < rows; ++y) {
            Tuple row = Expr.factory.tuple();
            for (int x = 0; x < columns; ++x) {
                // The fitted left entry is passed first and the right entry second.
                row.add(Expr.factory.cloneComposite(op, other.getEntry(y, x), right.getEntry(y, x)).derive());
            }
            matrix.appendRow(row);
        }
        return matrix;
    }
}
