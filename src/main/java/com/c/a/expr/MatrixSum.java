package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;
import java.util.HashSet;

/**
 * Matrix built from an entry expression (init) over two ranges. The row values come from body and
 * are bound to variable; the column values come from lowerBound and are bound to upperBound. Child
 * order is 0 init, 1 body, 2 lowerBound.
 */
public class MatrixSum extends Series implements OperandRewriter, Visitor2, Resolver, IndexedExpr, ExpressionVisitor, TermVisitor {
    Expr lowerBound;
    Expr upperBound;
    Expr sumCache;
    private FunctionDefinition indexFirst;
    private LayoutWrapper separator2;
    Expr symbolName = MatrixSum.factory.makeSymbol("\u0257");

    public MatrixSum() {
        prefix = factory.makeSymbol("[");
        suffix = factory.makeSymbol("]");
    }

    // Substitutes every pair of range values into the component to build a concrete matrix.
    public static Term multiplyBlocks(Expr component, Term lastStart, Expr addr1, Term from, Expr addr2, Series summation) {
        // If either range fails hasDefault(), the given series is returned unexpanded.
        if (!lastStart.hasDefault() || !from.hasDefault()) {
            return summation;
        }
        Matrix res = factory.makeEmpty();
        // Ranges of 2 and 3 values give a 2x3 matrix of 6 entries. Each entry starts from
        // component.copy() with row value i and column value j substituted, then is expanded.
        for (int i = 0; i < lastStart.getSize(); i++) {
            Tuple row = factory.makeTuple();
            for (int j = 0; j < from.getSize(); j++) {
                row.add(component
                        .copy()
                        .replaceRef(addr1, lastStart.getOperand(i))
                        .replaceRef(addr2, from.getOperand(j))
                        .expand());
            }
            res.appendRow(row);
        }
        return res;
    }

    @Override
    protected void ensureMembership() {
        // sumCache doubles as the built-once flag for the membership pieces. draw and toString
        // need sumCache and separator2 to be non-null.
        if (sumCache == null) {
            super.ensureMembership();
            sumCache = ExprFactory.makeMembership(factory.makeOperator("∈"), upperBound, lowerBound, new AdditionNode());
            separator2 = factory.makeSymbol(" ");
        }
    }

    @Override
    public CompositeFunction ensureGenerator() {
        // Generator and both refs are built together, once. addListenerWith needs generatorCall
        // and indexFirst set here.
        if (generator == null) {
            ArgumentList args = new ArgumentList(new Expr[]{variable.copy(), upperBound.copy()});
            generator = factory.makeCall(factory.makeIdentifier("gen"), args);
            ElementRef index0 = new ElementRef(0, generator);
            ElementRef index1 = new ElementRef(1, generator);
            generatorCall = factory.makeRef(variable.copy(), index0);
            indexFirst = factory.makeRef(upperBound.copy(), index1);
        }
        return generator;
    }

    public ExprBase getSumMatrix() {
        // Null when init uses the row variable. replace then falls back to expand().
        return !init.containsAny(variable) ? factory.makeSeries(init, (Term) lowerBound, upperBound) : null;
    }

    @Override
    public Variable apply(Variable from) {
        return factory.makeVariable(from);
    }

    @Override
    public Expr child(int index) {
        Expr s;
        // Index 2 and any larger or negative index all return lowerBound.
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
    public Expr visitMultiplyLeft(MultiplyNode n) {
        return combineLeft((Composite) n);
    }

    @Override
    public Expr visitDifferenceLeft(Difference n) {
        return combineLeft((Composite) n);
    }

    @Override
    public Expr visitPowerLeft(Power n) {
        return combineLeft((Composite) n);
    }

    @Override
    public Expr visitConstantFactor(ConstantFactor n) {
        return multiply(n);
    }

    @Override
    public Expr visitPrefixOperand(PrefixOp n) {
        return MatrixOps.scaleMatrix((IndexedExpr) n.operand, n);
    }

    @Override
    public Expr replace(Expr expr) {
        Expr result = this;
        // A target other than this node goes to Series.expand, not to this class's expand.
        if (expr != this && expr != null) {
            result = super.expand();
        } else if (hasDefault()) {
            int rows = lengthOf(0);
            int columns = lengthOf(1);
            // A matrix with an empty dimension is returned as it is. A closed form is preferred,
            // and toExpr is used when closedForm gives null.
            if (rows != 0 && columns != 0) {
                ExprBase series = getSumMatrix();
                if (series != null) {
                    result = series.closedForm();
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
    public Expr visitElementwiseLeft(ElementwiseOp n) {
        return combineLeft((Composite) n);
    }

    // this matrix is the left operand
    protected Expr combineLeft(Composite n) {
        return MatrixOps.differentiateProduct(n);
    }

    @Override
    public void shift(int x, int y) {
        // Called first so that membership, separator2 and sumCache are non-null in the list below.
        ensureMembership();
        shiftAll(x, y, new DrawItem[]{
                prefix,
                derive(),
                separator,
                membership,
                separator2,
                sumCache,
                suffix,
        });
    }

    @Override
    public void setChild(int index, Expr value) {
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
        // Does not build the membership pieces itself, so layout or toString must have run first.
        drawAll(r, new DrawItem[]{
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
        // A temporary set lets the bound names be removed before merging. The ranges are collected
        // after the removal, so names used in a range stay in the result.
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
        // Gives a series for the row variable fixed at the i-th value of body. The column range
        // stays as it is.
        return factory.makeSeries(
                getInit().replaceRef(variable, body.getOperandAt(i).copy()),
                (Term) lowerBound, upperBound);
    }

    @Override
    public Expr visitMultiplyRight(MultiplyNode n) {
        return combineRight((Composite) n);
    }

    @Override
    public Expr visitDifferenceRight(Difference n) {
        return combineRight((Composite) n);
    }

    @Override
    public Expr visitPowerRight(Power n) {
        return combineRight((Composite) n);
    }

    @Override
    public Expr visitPrefixSelf(PrefixOp n) {
        return MatrixOps.scaleMatrix(this, n);
    }

    @Override
    public Expr visitElementwiseRight(ElementwiseOp n) {
        return combineRight((Composite) n);
    }

    // this matrix is the right operand
    protected Expr combineRight(Composite n) {
        return MatrixOps.differentiateQuotient(n);
    }

    @Override
    public void removeListener(ExprCallback c) {
        c.onRemoved(getInit());
    }

    @Override
    public Expr evaluate() {
        Expr value = init.evaluate();
        Expr rows = body.evaluate();
        Expr columns = lowerBound.evaluate();
        // A new node is built only when both ranges evaluate to Terms. Otherwise this node is
        // returned unevaluated.
        return rows instanceof Term && columns instanceof Term
                ? factory.makeMatrixSum(value, (Term) rows, variable.copy(), (Term) columns, upperBound.copy())
                : this;
    }

    @Override
    public Expr getEntry(int row, int column) {
        // Row and column are substituted as plain numbers, not as range values. getEntry(1, 2)
        // puts 1 for variable and 2 for upperBound.
        return init.copy().replaceRef(variable, factory.makeNumber(row)).replaceRef(upperBound, factory.makeNumber(column)).expand();
    }

    @Override
    public Expr visitPrefixEmpty(PrefixOp n) {
        return MatrixOps.scaleMatrix(factory.makeEmpty(), n);
    }

    @Override
    public Expr multiply(Composite n) {
        Expr result = n;
        Expr right = n.right;
        // A MultiplyTerm on the right yields the left operand. A scalar becomes a ScalarMatrix,
        // and a sized vector becomes a column through fromRows and transpose. The product is
        // formed only when both sides are sized; otherwise n is returned.
        if (right instanceof MultiplyTerm) {
            result = n.left;
        } else {
            if (right.getShape() == ValueShape.scalar) {
                right = ScalarMatrix.of(right);
            }
            if (right instanceof ExprBase && ((ExprBase) right).hasDefault()) {
                right = Matrix.fromRows((ExprBase) right).transpose();
            }
            if (right instanceof IndexedExpr && hasDefault() && ((IndexedExpr) right).hasDefault()) {
                result = Matrix.product(this, (IndexedExpr) right);
            }
        }
        return result;
    }

    @Override
    public Expr getSlot(int row, int column) {
        return init.copy().replaceRef(variable, factory.makeNumber(row)).replaceRef(upperBound, factory.makeNumber(column)).expand();
    }

    @Override
    public Expr multiplyFromLeft(Composite n) {
        Expr result = n;
        if (n.left instanceof MultiplyTerm) {
            result = n.right;
        } else if (n.left instanceof IndexedExpr) {
            result = Matrix.product((IndexedExpr) n.left, this);
        }
        return result;
    }

    @Override
    public boolean hasDefault() {
        return ((Term) body).hasDefault() && ((Term) lowerBound).hasDefault();
    }

    @Override
    public Expr expand() {
        body = body.expand();
        lowerBound = lowerBound.expand();
        // expandOnce runs only when both ranges are still Terms after expansion.
        return body instanceof Term && lowerBound instanceof Term ? expandOnce() : this;
    }

    @Override
    public Expr applyRight(Composite n) {
        return MatrixOps.differentiateQuotient(n);
    }

    @Override
    public Expr expandOnce() {
        return multiplyBlocks(getInit(), (Term) body, variable, (Term) lowerBound, upperBound, this).toExpr();
    }

    @Override
    public Expr applyLeft(Composite n) {
        return MatrixOps.differentiateProduct(n);
    }

    @Override
    public Expr expandAt(Expr expr) {
        Expr result = this;
        // Expanding at this node builds the concrete matrix. Any other target expands the three
        // children in place.
        if (this == expr) {
            result = multiplyBlocks(init, (Term) body, variable, (Term) lowerBound, upperBound, this).toExpr();
        } else {
            init = init.expandAt(expr);
            body = body.expandAt(expr);
            lowerBound = lowerBound.expandAt(expr);
        }
        return result;
    }

    @Override
    public Expr visitLeft(Composite n) {
        return MatrixOps.differentiateProduct(n);
    }

    @Override
    public ExprList getValues() {
        return factory.makeEmpty();
    }

    @Override
    public Expr visitRight(Composite n) {
        return MatrixOps.differentiateQuotient(n);
    }

    @Override
    public boolean matches(Expr set) {
        boolean single = false;
        // Only a DotProduct can match. lowerBound and upperBound are not compared.
        if (set instanceof DotProduct) {
            DotProduct composite = (DotProduct) set;
            if (getInit().matches(composite.getInit()) &&
                    body.matches(composite.body) &&
                    variable.matches(composite.variable)) {
                single = true;
            }
        }
        return single;
    }

    @Override
    public int lengthOf(int index) {
        // Any index other than 0 gives the column count.
        return index == 0 ? ((Term) body).getSize() : ((Term) lowerBound).getSize();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public Expr wrap(Expr scalar) {
        // A sized 2x3 sum gives the vector (2, 3).
        return hasDefault() ? factory.makeVector(new Expr[]{factory.makeNumber(lengthOf(0)), factory.makeNumber(lengthOf(1))}) : scalar;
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
        // variable and upperBound must copy to Constant, and both ranges to Term, or the casts
        // throw.
        return factory.makeMatrixSum(
                getInit().copy(),
                (Term) body.copy(),
                (Constant) variable.copy(),
                (Term) lowerBound.copy(),
                (Constant) upperBound.copy());
    }

    @Override
    public String toString() {
        ensureMembership();
        // A literal space is used here in place of separator2.
        return prefix.toString() +
                getInit().toString() +
                separator.toString() +
                membership.toString() +
                " " +
                sumCache.toString() +
                suffix.toString();
    }
}
