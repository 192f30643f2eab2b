/*
 * Represents a finite set as a brace-delimited, comma-separated list of elements, with an
 * empty-set symbol shown in place of the braces when it has no elements. Elements compare by
 * matches, so contains, addIfAbsent, removeRedundant and the set-equality test all treat matching
 * elements as the same. replace simplifies the set itself. replaceRef and replaceNode move an
 * element one place left or right or split it off into a union. The static helpers build the
 * singletons and cartesian products used by the set operators and comprehensions.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class SetExpr extends ExprList
                implements OperandRewriter, BinaryVisitor, ExprList2, Annotation
{
    /**
     * Created the first time an empty set is laid out. moveBy and draw
     * on an empty set use it directly, so that layout must come first.
     */
    Atom       emptyMarker = null;

    public SetExpr()
    {
        // Elements are separated by a comma wrapper and enclosed by brace delimiters.
        children = factory.wrapper(",");
        startMarker = new Delimiter(DelimiterType.lbrace);
        endMarker = new Delimiter(DelimiterType.rbrace);
    }

    public SetExpr(Expr element)
    {
        this();
        add(element);
    }

    @Override
    public Expr replace(Expr u)
    {
        int i ;
        Expr result = this ;

        if (u == this)
        {
            // Each element is expanded in place before repeats are removed, so {x, x} reduces to
            // x.
            for (i = 0; i < childCount(); i++)
                setChild(i, child(i).expand());
            removeRedundant();

            if (childCount() == 1)
                return child(0);
            else if (childCount() == 2)
            {
                Expr a = child(0), b = child(1);
                // A pair of the form {-b, b}, in either order, becomes a root of index 2 of b
                // squared; {-x, x} gives the index-2 root of x^2.
                if ((a instanceof Negation) && a.child(0).matches(b))
                    return factory.root(factory.makeConstant(2.0), factory.powerExpr(b, factory.makeConstant(2.0)).expand());
                else if ((b instanceof Negation) && b.child(0).matches(a))
                    return factory.root(factory.makeConstant(2.0), factory.powerExpr(a, factory.makeConstant(2.0)).expand());
            }

            return result;
        }
        else
        {
            // For any other u the substitution is left to ExprList, and this set is returned.
            super.replace(u);
            return result;
        }
    }

    @Override
    public Expr replaceRef(ExpressionHolder holder)
    {
        Expr result = this, before = holder.expression;
        int i;

        if (before != this && before != null) {
            // Unless before is the first element, it is moved one place toward the front when it
            // is a direct element; otherwise the search continues inside each element.
            if (childCount() <= 0 || before != child(0))
            {
                for (i = 0; i < childCount(); i++)
                    if (child(i) == before)
                    {
                        items.remove(i);
                        // i is at least 1 here because the first element was ruled out above.
                        items.add(i - 1, before);
                        return result;
                    }

                for (i = 0; i < childCount(); i++)
                    setChild(i, child(i).replaceRef(holder));

                return result;
            }

            // When before is the first of several elements, it is taken out and the result becomes
            // the union of {before} with this set; a one-element set is returned unchanged.
            if (childCount() != 1)
            {
                items.remove(0);
                SetExpr set = new SetExpr();
                set.add(before);
                result = factory.union(set, this);
            }
        }

        return result;
    }

    @Override
    public void moveBy(int line, int column)
    {
        bounds.left += line;
        bounds.baseline += column;

        if (childCount() == 0)
        {
            emptyMarker.moveBy(line, column);
        }
        else
        {
            super.moveBy(line, column);
        }
    }

    @Override
    public void draw(Renderer renderer)
    {
        if (childCount() == 0)
        {
            emptyMarker.draw(renderer);
        }
        else
        {
            super.draw(renderer);
        }
    }

    @Override
    public void layout(Renderer renderer, Position currentPosition)
    {
        if (childCount() == 0)
        {
            bounds.left = currentPosition.line;
            bounds.baseline = currentPosition.column;

            // The marker is built once and reused for later layouts.
            if (emptyMarker == null)
                emptyMarker = factory.symbol("\u00d8");
            emptyMarker.layout(renderer, currentPosition);
            bounds.above = emptyMarker.bounds.above;
            bounds.below = emptyMarker.bounds.below;
            // The width is however far the marker's layout advanced the position's line.
            bounds.width = currentPosition.line - bounds.left;
        }
        else
        {
            super.layout(renderer, currentPosition);
        }
    }

    @Override
    public Expr replaceNode(ExpressionHolder holder)
    {
        Expr result = this, before = holder.expression;
        int i;

        if (before != this && before != null) {
            // Mirror of replaceRef: a direct element other than the last moves one place toward
            // the end, and the last element of a larger set is split off into a union on the
            // right.
            if (childCount() <= 0 || before != child(items.size() - 1))
            {
                for (i = 0; i < childCount(); i++)
                    if (child(i) == before)
                    {
                        items.remove(i);
                        // i + 1 stays within the list because the last element was ruled out
                        // above.
                        items.add(i + 1, before);
                        return result;
                    }

                for (i = 0; i < childCount(); i++)
                    setChild(i, child(i).replaceNode(holder));

                return result;
            }

            if (childCount() != 1)
            {
                items.remove(items.size() - 1);
                SetExpr set = new SetExpr();
                set.add(before);
                result = factory.union(this, set);
            }
        }

        return result;
    }

    public void addIfAbsent(Expr element)
    {
        // Membership uses matches, so an element that matches an existing one is not added.
        if (!contains(element))
            add(element);
    }

    @Override
    public Expr evaluate()
    {
        SetExpr set = factory.makeNil();

        // Elements are evaluated into a new set without removing repeats.
        for (int i = 0; i < childCount(); i++)
            set.add(child(i).evaluate());

        return set;
    }

    static SetExpr singleton(Expr element)
    {
        SetExpr set = factory.makeNil();
        set.add(element);
        return set;
    }

    public static Expr cartesianProduct(ExprList2 set1, ExprList2 set2)
    {
        SetExpr set = factory.makeNil();

        // Pairs are ordered by the first set, then the second, each as a two-element SetExpr
        // holding copies; sizes 2 and 3 give 6 pairs, and an empty factor gives an empty set.
        for (int i = 0; i < set1.getSize(); i++)
        {
            for (int j = 0; j < set2.getSize(); j++)
            {
                SetExpr tuple = factory.makeNil();
                tuple.add(set1.getOperand(i).copy());
                tuple.add(set2.getOperand(j).copy());
                set.add(tuple);
            }
        }

        return set;
    }

    @Override
    public Expr simplifyLeft(BinaryExpr expr)
    {
        Expr result = expr;

        // A real right operand acts as a one-element set and an ExprList2 right operand is used
        // directly; anything else leaves expr unchanged.
        if (expr.right.isReal())
        {
            result = cartesianProduct((ExprList2) expr.left, singleton(expr.right));
        }
        else
        if (expr.right instanceof ExprList2)
        {
            result = cartesianProduct((ExprList2) expr.left, (ExprList2) expr.right);
        }

        return result;
    }

    @Override
    public Expr simplifyRight(BinaryExpr expr)
    {
        // Only a real left operand is paired, wrapped as a singleton.
        return expr.left.isReal()?
                    cartesianProduct(singleton(expr.left), (ExprList2) expr.right):
                    expr;
    }

    @Override
    public boolean isRational()
    {
        return true;
    }

    public Expr removeRedundant()
    {
        boolean matched ;

        // Walking backwards lets items.remove(i) run without shifting indices still to be visited.
        // An element is dropped when it matches any earlier one, so {a, b, a, c, b} becomes {a, b,
        // c}, keeping first occurrences.
        for (int i = items.size() - 1; i >= 0; i--)
        {
            Expr element = (Expr) items.get(i);
            matched = false;

            for (int j = 0; j < i; j++)
            {
                if (element.matches((Expr) items.get(j)))
                {
                    matched = true;
                    break;
                }
            }

            if (matched)
            {
                items.remove(i);
            }
        }

        return this;
    }

    @Override
    public boolean isEmpty()
    {
        return false;
    }

    @Override
    public ExprList getSpec()
    {
        return factory.makeNil();
    }

    @Override
    public boolean matches(Expr u)
    {
        boolean result = false;

        // Equality ignores order but counts repeats: each element of u removes one matching
        // element from a copy of this set, so {1, 2, 2} matches {2, 1, 2} while {1, 1, 2} does not
        // match {1, 2, 2}.
        if (u instanceof SetExpr)
        {
            SetExpr set = (SetExpr) u;

            if (set.childCount() == childCount())
            {
                int i, j;

                // The copy is consumed so that this set's own items are left intact.
                SetExpr set1 = (SetExpr) copy();
                result = true;

                for (i = 0; i < set.childCount(); i++)
                {
                    for (j = 0; j < set1.childCount(); j++)
                        if (set.child(i).matches(set1.child(j)))
                            break;

                    if (j == set1.childCount())
                    {
                        result = false;
                        break;
                    }

                    set1.items.remove(j);
                }
            }
        }

        return result;
    }

    @Override
    protected ExprNode getBinding()
    {
        // Elements bound to this set are gathered by a SetArgBuilder into a new SetExpr.
        return new SetArgBuilder(this);
    }

    @Override
    public Variable apply(Variable v)
    {
        return factory.setOf(v);
    }

    @Override
    public Precedence precedence()
    {
        return Precedence.primary;
    }

    @Override
    public boolean contains(Expr b)
    {
        boolean result = false;

        // A linear scan using matches; an empty set contains nothing.
        for (int i = 0; i < childCount(); i++)
            if (child(i).matches(b)) {
                result = true;
                break;
            }

        return result;
    }

    @Override
    public Expr inverted()
    {
        Expr result = this;

        // Only two-element sets are turned back into a single expression; any other size returns
        // this set.
        if (childCount() == 2)
        {
            Expr a = child(0), b = child(1), c ;

            if ((a instanceof Negation) && a.child(0).matches(b))
            {
                // Here derive is applied to the square, where replace uses expand.
                result = factory.root(factory.makeConstant(2.0), factory.powerExpr(b, factory.makeConstant(2.0)).derive());
            }
            else if ((b instanceof Negation) && b.child(0).matches(a))
            {
                result = factory.root(factory.makeConstant(2.0), factory.powerExpr(a, factory.makeConstant(2.0)).derive());
            }
            else if ((a instanceof AdditionNode) && (b instanceof Subtraction) &&
                    a.child(0).matches(b.child(0)) && a.child(1).matches(b.child(1)))
            {
                // A pair like {a + b, a - b}, in either order, becomes additiveOp of a and b.
                result = factory.additiveOp(a.child(0), a.child(1));
            }
            else if ((a instanceof Subtraction) && (b instanceof AdditionNode) &&
                    a.child(0).matches(b.child(0)) && a.child(1).matches(b.child(1)))
            {
                result = factory.additiveOp(b.child(0), b.child(1));
            }           
            else if (a.isConstant() && b.isConstant())
            {
                // The larger constant is moved into a: {1, 5} gives a = 5, b = 1 and c = 3, and
                // the result is additiveOp(3, 2).
                if (!(a.value() > b.value()))
                {
                    c = a;
                    a = b;
                    b = c;
                }

                c = factory.divide(factory.addition(a.copy(), b.copy()), factory.makeConstant(2.0)).expand();

                // midpoint plus or minus half the distance
                result = factory.additiveOp(
                                c,
                                factory.subtraction(a, c).expand());
            }
        }

        return result;
    }

    @Override
    public ExprContainer createFor(Expr u)
    {
        // Repeats u once per element of this set.
        return factory.repeat(getSize(), u);
    }

    @Override
    public String toString()
    {
        // An empty set prints as the empty-set symbol instead of braces.
        return childCount() == 0?
                    "\u00d8":
                    "{" + super.toString() + "}";
    }

    @Override
    public ValueShape getShape()
    {
        return ValueShape.set;
    }

    @Override
    protected boolean canCombineWith(Expr right)
    {
        // Combining is allowed only with a binary expression.
        return (right instanceof BinaryExpr);
    }
}
