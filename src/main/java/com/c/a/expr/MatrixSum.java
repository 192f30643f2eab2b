/*
 * A matrix given by a generator. init is the entry expression, body and lowerBound are the row and
 * column ranges, and variable and upperBound are the symbols replaced by row and column values.
 * getEntry and getSlot build one entry by substitution. multiplyBlocks does this for every pair of
 * range values to build a concrete Matrix, which expand, expandOnce and removeFrom return. The
 * visitor methods send binary operations to MatrixOps.differentiateProduct or
 * differentiateQuotient and prefix operators to scaleMatrix; simplifyLeft and simplifyRight
 * multiply through Matrix.multiply when both sides are sized. ensureMembership lazily builds the
 * display pieces used by layout, moveBy and toString.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;
import java.util.HashSet;

public class MatrixSum extends Series implements OperandRewriter, BinaryVisitor, Resolver, IndexedExpr, ExpressionVisitor, TermVisitor {
    /**
     * lowerBound is the column range and child 2; upperBound is the column symbol; sumCache is the
     * second membership clause, built by ensureMembership.
     */
    Expr lowerBound;
    Expr upperBound;
    Expr sumCache;
    /**
     * Set by ensureGenerator to bind upperBound to element 1 of the generator, and reported by
     * addListenerWith.
     */
    private FunctionDefinition indexFirst;
    private LayoutWrapper separator2;
    Expr symbolName = MatrixSum.factory.wrapper("\u0257");

    public MatrixSum() {
        prefix = factory.wrapper("[");
        suffix = factory.wrapper("]");
    }

    // Substitutes every pair of range values into the component to build a concrete matrix.
    public static ExprContainer multiplyBlocks(Expr component, ExprContainer lastStart, Expr addr1, ExprContainer from, Expr addr2, Series summation) {
        // An unsized range returns summation unchanged. Otherwise, for ranges of sizes 2 and 3,
        // the result is 2x3, and entry (i, j) is a copy of component with addr1 replaced by
        // operand i of lastStart and addr2 by operand j of from, then expanded.
        if (!lastStart.hasDefault() || !from.hasDefault()) {
            return summation;
        }
        Matrix res = factory.makeEmpty();
        for (int i = 0; i < lastStart.getSize(); i++) {
            Tuple row = factory.tuple();
            for (int j = 0; j < from.getSize(); j++) {
                row.add(component
                        .copy()
                        .replaceSubtree(addr1, lastStart.getOperand(i))
                        .replaceSubtree(addr2, from.getOperand(j))
                        .expand());
            }
            res.appendRow(row);
        }
        return res;
    }

    @Override
    protected void ensureMembership() {
        // Built only on the first call: super.ensureMembership runs first, then sumCache joins
        // upperBound and lowerBound with the membership wrapper, and separator2 is the space
        // placed before it.
        if (sumCache == null) {
            super.ensureMembership();
            sumCache = ExprFactory.initComposite(factory.wrapper("∈"), upperBound, lowerBound, new AdditionNode());
            separator2 = factory.wrapper(" ");
        }
    }

    @Override
    public CompositeFunction ensureGenerator() {
        // Built once. generator is a "gen" composite of copies of both symbols; generatorCall
        // binds variable to element 0 and indexFirst binds upperBound to element 1.
        if (generator == null) {
            ArgumentList args = new ArgumentList(new Expr[]{variable.copy(), upperBound.copy()});
            generator = factory.compositeFunction(factory.constant("gen"), args);
            ElementRef index0 = new ElementRef(0, generator);
            ElementRef index1 = new ElementRef(1, generator);
            generatorCall = factory.functionDefinition(variable.copy(), index0);
            indexFirst = factory.functionDefinition(upperBound.copy(), index1);
        }
        return generator;
    }

    public ExprBase getSumMatrix() {
        // A closed form is offered only when init does not contain the row symbol; otherwise null,
        // which makes replace fall back to expand.
        return !init.containsAny(variable) ? factory.parenthesized(init, (ExprContainer) lowerBound, upperBound) : null;
    }

    @Override
    public Variable apply(Variable from) {
        return factory.matrixExpr(from);
    }

    @Override
    public Expr child(int index) {
        Expr s;
        // Index 0 is init, 1 is the row range, and any other index gives lowerBound, matching
        // childCount 3.
        switch (index) {
            case 0:
                s = getInit();
                break;
            case 1:
                s = body;
                break;
            default:
                s = lowerBound;
                break;
        }
        return s;
    }

    @Override
    public Expr visitPre(Product n) {
        return combineLeft((BinaryExpr) n);
    }

    @Override
    public Expr visitPre(AdditionNode2 n) {
        return combineLeft((BinaryExpr) n);
    }

    @Override
    public Expr visitPre(PowerExpression n) {
        return combineLeft((BinaryExpr) n);
    }

    @Override
    public Expr visitNegation(Negation n) {
        return MatrixOps.scaleMatrix(this, n);
    }

    @Override
    public Expr getLeft(PrefixOp n) {
        return MatrixOps.scaleMatrix((IndexedExpr) n.operand, n);
    }

    @Override
    public Expr replace(Expr expr) {
        Expr result = this;
        // A target other than this node is passed to the superclass replace.
        if (expr != this && expr != null) {
            result = super.replace(expr);
        } else if (hasDefault()) {
            int rows = lengthOf(0);
            int columns = lengthOf(1);
            // A matrix with an empty dimension is returned as it is. A closed form is preferred,
            // and toExpr is used when getBase gives null.
            if (rows != 0 && columns != 0) {
                ExprBase series = getSumMatrix();
                if (series != null) {
                    result = series.getBase();
                    if (result == null) {
                        result = series.toExpr();
                    }
                } else {
                    result = expand();
                }
            }
        }
        return result;
    }

    @Override
    public Expr visitPre(Fraction n) {
        return combineLeft((BinaryExpr) n);
    }

    // this matrix is the left operand
    protected Expr combineLeft(BinaryExpr n) {
        return MatrixOps.differentiateProduct(n);
    }

    @Override
    public void moveBy(int x, int y) {
        ensureMembership();
        // ensureMembership runs first so that separator2 and sumCache exist before shifting. The
        // list follows the same order as draw and layout.
        shiftAll(x, y, new Layoutable[]{
                prefix,
                getInit(),
                separator,
                membership,
                separator2,
                sumCache,
                suffix,
        });
    }

    @Override
    public void setChild(int index, Expr value) {
        // Indexes outside 0 to 2 are ignored.
        switch (index) {
            case 0:
                init = value;
                break;
            case 1:
                body = value;
                break;
            case 2:
                lowerBound = value;
                break;
        }
    }

    @Override
    public void addListener(ExprCallback c) {
        c.onAdded(body);
        c.onAdded(lowerBound);
    }

    @Override
    public void addListenerWith(ExprCallback c, Object data) {
        ensureGenerator();
        c.onEvent(generatorCall, data);
        c.onEvent(indexFirst, data);
    }

    @Override
    public void draw(Renderer r) {
        drawAll(r, new Layoutable[]{
                prefix,
                getInit(),
                separator,
                membership,
                separator2,
                sumCache,
                suffix,
        });
    }

    @Override
    public void layout(Renderer r, Position p) {
        ensureMembership();
        layoutRow(r, p, bounds,
                prefix,
                getInit(),
                separator,
                membership,
                separator2,
                sumCache,
                suffix
        );
    }

    @Override
    public void collectInto(HashSet set) {
        // Names from init are gathered into a local set so that removing the bound symbols affects
        // only init; names from the ranges are added afterwards and kept even if they match.
        HashSet names = new HashSet<>();
        getInit().collectInto(names);
        // the bound variables are not free names of the whole expression
        names.remove(variable);
        names.remove(upperBound);
        body.collectInto(names);
        lowerBound.collectInto(names);
        set.addAll(names);
    }

    @Override
    public Expr getOperand(int i) {
        // Row i substitutes element i of the row range for variable in a copy of init, and keeps
        // the column range and column symbol.
        return factory.parenthesized(
                getInit().copy().replaceSubtree(variable, ((ExprContainer) body).getOperandAt(i).copy()),
                (ExprContainer) lowerBound, upperBound);
    }

    @Override
    public Expr visitPost(Product n) {
        return combineRight((BinaryExpr) n);
    }

    @Override
    public Expr visitPost(AdditionNode2 n) {
        return combineRight((BinaryExpr) n);
    }

    @Override
    public Expr visitPost(PowerExpression n) {
        return combineRight((BinaryExpr) n);
    }

    @Override
    public Expr visitPrefix(PrefixOp n) {
        return MatrixOps.scaleMatrix(this, n);
    }

    @Override
    public Expr visitPost(Fraction n) {
        return combineRight((BinaryExpr) n);
    }

    // this matrix is the right operand
    protected Expr combineRight(BinaryExpr n) {
        return MatrixOps.differentiateQuotient(n);
    }

    @Override
    public void removeListener(ExprCallback c) {
        c.onRemoved(getInit());
    }

    @Override
    public Expr evaluate() {
        // Rebuilds a new generator with copies of both symbols when both evaluated ranges are
        // containers; otherwise returns this.
        Expr value = init.evaluate();
        Expr rows = body.evaluate();
        Expr columns = lowerBound.evaluate();
        return rows instanceof ExprContainer && columns instanceof ExprContainer
                ? factory.matrixSum(value, (ExprContainer) rows, variable.copy(), (ExprContainer) columns, upperBound.copy())
                : this;
    }

    @Override
    public Expr getEntry(int row, int column) {
        // Row and column numbers are substituted exactly as given, so getEntry(1, 2) replaces
        // variable with 1 and upperBound with 2 before expanding.
        return init.copy().replaceSubtree(variable, factory.makeConstant(row)).replaceSubtree(upperBound, factory.makeConstant(column)).expand();
    }

    @Override
    public Expr getRight(PrefixOp n) {
        return MatrixOps.scaleMatrix(factory.makeEmpty(), n);
    }

    @Override
    public Expr simplifyLeft(BinaryExpr n) {
        Expr result = n;
        Expr right = n.right;
        // An identity matrix on the right yields the left operand. A scalar becomes a one-entry
        // tuple, and a sized vector becomes a column through fromRows and transpose. The product
        // is formed only when both sides are sized; otherwise n is returned.
        if (right instanceof IdentityMatrixExpr) {
            result = n.left;
        } else {
            if (right.getShape() == ValueShape.scalar) {
                right = MatrixOps2.wrap(right);
            }
            if (right instanceof ExprBase && ((ExprBase) right).hasDefault()) {
                right = Matrix.fromRows((ExprBase) right).transpose();
            }
            if (right instanceof IndexedExpr && hasDefault() && ((IndexedExpr) right).hasDefault()) {
                result = Matrix.multiply(this, (IndexedExpr) right);
            }
        }
        return result;
    }

    @Override
    public Expr getSlot(int row, int column) {
        return init.copy().replaceSubtree(variable, factory.makeConstant(row)).replaceSubtree(upperBound, factory.makeConstant(column)).expand();
    }

    @Override
    public Expr simplifyRight(BinaryExpr n) {
        Expr result = n;
        // Mirrors simplifyLeft with this matrix on the right. An identity on the left yields
        // n.right, and the product is formed only when both sides are sized.
        if (n.left instanceof IdentityMatrixExpr) {
            result = n.right;
        } else if (n.left instanceof IndexedExpr && hasDefault() && ((IndexedExpr) n.left).hasDefault()) {
            result = Matrix.multiply((IndexedExpr) n.left, this);
        }
        return result;
    }

    @Override
    public boolean hasDefault() {
        // Sized means both ranges are sized containers; a range that is not an ExprContainer makes
        // the cast throw.
        return ((ExprContainer) body).hasDefault() && ((ExprContainer) lowerBound).hasDefault();
    }

    @Override
    public Expr expand() {
        // Both ranges are expanded first, so that ranges which simplify to containers can be
        // enumerated; otherwise this node is kept.
        body = body.expand();
        lowerBound = lowerBound.expand();
        return body instanceof ExprContainer && lowerBound instanceof ExprContainer ? expandOnce() : this;
    }

    @Override
    public Expr visitFirst(BinaryExpr n) {
        return MatrixOps.differentiateQuotient(n);
    }

    @Override
    public Expr expandOnce() {
        return multiplyBlocks(getInit(), (ExprContainer) body, variable, (ExprContainer) lowerBound, upperBound, this).toExpr();
    }

    @Override
    public Expr visitSecond(BinaryExpr n) {
        return MatrixOps.differentiateProduct(n);
    }

    @Override
    public Expr removeFrom(Expr expr) {
        Expr result = this;
        // Removing this node itself turns it into the concrete matrix, or into this node's own
        // toExpr when unsized; any other target is removed from each of the three children.
        if (this == expr) {
            result = multiplyBlocks(init, (ExprContainer) body, variable, (ExprContainer) lowerBound, upperBound, this).toExpr();
        } else {
            init = init.removeFrom(expr);
            body = body.removeFrom(expr);
            lowerBound = lowerBound.removeFrom(expr);
        }
        return result;
    }

    @Override
    public Expr visitThird(BinaryExpr n) {
        return MatrixOps.differentiateProduct(n);
    }

    @Override
    public ExprList getSpec() {
        return factory.makeEmpty();
    }

    @Override
    public Expr visitFourth(BinaryExpr n) {
        return MatrixOps.differentiateQuotient(n);
    }

    @Override
    public boolean matches(Expr set) {
        boolean single = false;
        // Only a MatrixSum can match. lowerBound and upperBound are compared as well.
        if (set instanceof MatrixSum) {
            MatrixSum composite = (MatrixSum) set;
            if (getInit().matches(composite.getInit()) &&
                    body.matches(composite.body) &&
                    variable.matches(composite.variable) &&
                    lowerBound.matches(composite.lowerBound) &&
                    upperBound.matches(composite.upperBound)) {
                single = true;
            }
        }
        return single;
    }

    @Override
    public int lengthOf(int index) {
        // Index 0 gives the row count from body, and any other index the column count from
        // lowerBound.
        return index == 0 ? ((ExprContainer) body).getSize() : ((ExprContainer) lowerBound).getSize();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public Expr wrap(Expr scalar) {
        // A sized matrix yields its dimensions as a tuple, such as (2, 3) for 2x3; otherwise the
        // scalar is returned.
        return hasDefault() ? factory.tuple(new Expr[]{factory.makeConstant(lengthOf(0)), factory.makeConstant(lengthOf(1))}) : scalar;
    }

    @Override
    public ValueShape getShape() {
        return ValueShape.matrix;
    }

    @Override
    public int childCount() {
        return 3;
    }

    @Override
    public Expr copy() {
        // variable and upperBound must copy to Constant, and both ranges to ExprContainer, or the casts
        // throw.
        return factory.matrixSum(
                getInit().copy(),
                (ExprContainer) body.copy(),
                (Constant) variable.copy(),
                (ExprContainer) lowerBound.copy(),
                (Constant) upperBound.copy());
    }

    @Override
    public String toString() {
        // ensureMembership must run first because membership and sumCache are built lazily; a
        // plain space stands in for separator2.
        ensureMembership();
        return prefix.toString() +
                getInit().toString() +
                separator.toString() +
                membership.toString() +
                " " +
                sumCache.toString() +
                suffix.toString();
    }
}
