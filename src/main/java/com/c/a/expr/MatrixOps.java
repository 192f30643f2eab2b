package com.c.a.expr;

class MatrixOps {
    /**
     * Copy of the matrix without row skipRow and column skipColumn. Dropping row 0 and column 1 of
     * a 3x3 gives a 2x2. An index outside the matrix removes nothing.
     */
    private static Matrix minor(IndexedExpr matrix, int skipRow, int skipColumn) {
        Matrix result = Expr.factory.makeEmpty();
        int rows = matrix.lengthOf(0);
        int columns = matrix.lengthOf(1);
        for (int y = 0; y < rows; ++y) {
            if (y != skipRow) {
                Tuple row = Expr.factory.makeTuple();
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
        ExprFactory factory = Expr.factory;
        return factory.makeMatrixSum(value,
                (Term) factory.makeMultiplyTerm(factory.makeNumber(1.0), factory.makeNumber(rows), factory.makeNumber(1.0)),
                (Expr) Expr.factory.makeIdentifier("_x"),
                (Term) factory.makeMultiplyTerm(factory.makeNumber(1.0), factory.makeNumber(columns), factory.makeNumber(1.0)),
                (Expr) Expr.factory.makeIdentifier("_y"));
    }

    public static Expr determinant(IndexedExpr matrix) {
        ExprFactory factory = Expr.factory;
        Expr result;
        // An unsized or non-square matrix stays as a symbolic determinant node.
        if (!matrix.hasDefault()) {
            result = factory.makeDeterminant(matrix);
        } else {
            int rows = matrix.lengthOf(0);
            int columns = matrix.lengthOf(1);
            if (columns != rows) {
                result = factory.makeDeterminant(matrix);
            } else if (columns == 1) {
                result = matrix.getEntry(0, 0);
            } else if (columns == 2) {
                // For a 2x2: a00·a11 − a01·a10.
                result = factory.makeDifference(factory.makeProduct(matrix.getEntry(0, 0), matrix.getEntry(1, 1)).derive(),
                        factory.makeProduct(matrix.getEntry(0, 1), matrix.getEntry(1, 0)).derive()).derive();
            } else {
                // Laplace expansion along the first row
                result = factory.makeNumber(0.0);
                for (int column = 0; column < columns; ++column) {
                    // Each minor is wrapped in a determinant node and is not expanded here.
                    DualStickNode minorDeterminant = factory.makeDeterminant((IndexedExpr) minor(matrix, 0, column));
                    Expr term = factory.makeProduct(matrix.getEntry(0, column), minorDeterminant).derive();
                    // Signs alternate along row 0. For 3x3: a00·M0 − a01·M1 + a02·M2.
                    if (column % 2 == 0) {
                        result = factory.makeSum(result, term).derive();
                    } else {
                        result = factory.makeDifference(result, term).derive();
                    }
                }
            }
        }
        return result;
    }

    public static Expr scaleMatrix(IndexedExpr index, PrefixOp op) {
        // An unsized matrix returns op itself, not a matrix.
        if (index.hasDefault()) {
            Matrix matrix = Expr.factory.makeEmpty();
            int rows = index.lengthOf(0);
            int columns = index.lengthOf(1);
            for (int y = 0; y < rows; y++) {
                Tuple row = Expr.factory.makeTuple();
                for (int x = 0; x < columns; x++) {
                    row.add(Expr.factory.makePrefixed(op, index.getEntry(y, x)));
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
     * length columns fills every row, a MultiplyTerm becomes the 1/0 relation matrix, and a matrix
     * must have equal dimensions. Any mismatch returns op unchanged.
     */
    public static Expr differentiateProduct(Composite op) {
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
        } else if (op.right instanceof MultiplyTerm) {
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
        matrix.setColumnCount(columns);
        for (int y = 0; y < rows; ++y) {
            Tuple row = Expr.factory.makeTuple();
            for (int x = 0; x < columns; ++x) {
                // Entry (y, x) pairs left(y, x) with other(y, x) through makeProductWith on op.
                row.add(Expr.factory.makeProductWith(op, left.getEntry(y, x), other.getEntry(y, x)).derive());
            }
            matrix.appendRow(row);
        }
        return matrix;
    }

    // Entry is 1 where _x equals _y and 0 elsewhere.
    private static IndexedExpr identityRelation(int rows, int columns) {
        ExprFactory factory = Expr.factory;
        return factory.makeMatrixSum(
                factory.makeConditional((Expr) Expr.factory.makeBinary("=", factory.makeIdentifier("_x"), factory.makeIdentifier("_y")),
                        factory.makeNumber(1.0), factory.makeNumber(0.0)),
                (Term) factory.makeMultiplyTerm(factory.makeNumber(1.0), factory.makeNumber(rows), factory.makeNumber(1.0)),
                (Expr) Expr.factory.makeIdentifier("_x"),
                (Term) factory.makeMultiplyTerm(factory.makeNumber(1.0), factory.makeNumber(columns), factory.makeNumber(1.0)),
                (Expr) Expr.factory.makeIdentifier("_y"));
    }

    // Every row of the matrix is the given vector, indexed by _y.
    private static MatrixSum augmentColumn(int rows, int columns, Expr vector) {
        ExprFactory factory = Expr.factory;
        return factory.makeMatrixSum(
                (Expr) factory.makeCall(vector, factory.makeArgumentList(new Expr[]{factory.makeIdentifier("_y")})),
                (Term) factory.makeMultiplyTerm(factory.makeNumber(1.0), factory.makeNumber(rows), factory.makeNumber(1.0)),
                (Expr) Expr.factory.makeIdentifier("_x"),
                (Term) factory.makeMultiplyTerm(factory.makeNumber(1.0), factory.makeNumber(columns), factory.makeNumber(1.0)),
                (Expr) Expr.factory.makeIdentifier("_y"));
    }

    /**
     * Mirror of differentiateProduct with the roles swapped: the right side sets the shape and the
     * left side is fitted to it.
     */
    public static Expr differentiateQuotient(Composite op) {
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
        } else if (op.left instanceof MultiplyTerm) {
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
            Tuple row = Expr.factory.makeTuple();
            for (int x = 0; x < columns; ++x) {
                // The right entry is passed first and the fitted left entry second.
                row.add(Expr.factory.makeProductWith(op, right.getEntry(y, x), other.getEntry(y, x)).derive());
            }
            matrix.appendRow(row);
        }
        return matrix;
    }
}
