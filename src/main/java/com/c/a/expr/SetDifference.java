/*
 * Represents the set difference of two operands and reduces it to an explicit SetExpr. replace
 * either passes a substitution down to both operands or, when asked to rewrite itself, computes
 * the difference once both sides are usable. A bare real operand is first wrapped as a one-element
 * set. difference keeps each left element that matches no right element.
 */
package com.c.a.expr;

public class SetDifference
           extends BinaryExpr
           implements Annotation
{
    SetDifference() {}

    @Override
    public Expr replace(Expr u)
    {
        Expr result = this;

        // A different, non-null u is pushed into both operands and this node is kept; only u equal
        // to this, or null, triggers evaluation.
        if (u != this && u != null)
        {
            left = left.replace(u);
            right = right.replace(u);
        }
        else
        {
            if (left instanceof ExprList2)
            {
                // {1, 2, 3} minus 2 gives {1, 3}, but only when the left list's hasDefault holds;
                // otherwise the node is returned unchanged.
                if (((ExprList2) left).hasDefault())
                    if (right.getShape() == ValueShape.set && ((ExprList2) right).hasDefault())
                        result = difference();
                    else if (right.isReal())
                        result = factory.difference(left, new SetExpr(right)).difference();
            }
            else
            if (right instanceof ExprList2 && left.isReal())
            {
                if (((ExprList2) right).hasDefault())
                    result = factory.difference(new SetExpr(left), right).difference();
            }
            else
            if (left.isReal() && right.isReal())
            {
                result = factory.difference(new SetExpr(left), new SetExpr(right)).difference();
            }
        }

        return result;
    }

    @Override
    public Expr replaceRef(ExpressionHolder holder)
    {
        return this;
    }

    @Override
    public Expr replaceNode(ExpressionHolder holder)
    {
        return this;
    }

    @Override
    public Precedence precedence()
    {
        return Precedence.additive;
    }

    public SetExpr difference()
    {
        SetExpr result ;

        // Both operands must be set-shaped, otherwise the result is an empty set.
        if (left.getShape() == ValueShape.set && right.getShape() == ValueShape.set)
        {
            SetExpr set1 ;

            if (left instanceof SetExpr)
                set1 = (SetExpr) left;
            else
            {
                set1 = factory.makeNil();

                // A set-shaped operand that is not a SetExpr is copied element by element from its
                // range.
                for (Expr item : (Iterable<Expr>) ((ExprList2) left).getRange())
                    set1.add(item);
            }

            SetExpr set2 ;

            if (right instanceof SetExpr)
                set2 = (SetExpr) right;
            else
            {
                set2 = factory.makeNil();

                for (Expr item : (Iterable<Expr>) ((ExprList2) right).getRange())
                    set2.add(item);
            }

            result = factory.makeNil();

            // Left order and any repeats on the left are kept, and membership uses matches rather
            // than identity.
            for (Expr item1 : (Iterable<Expr>) set1.getRange())
            {
                if (!set2.contains(item1))
                    result.add(item1);
            }
        }
        else
            result = factory.makeNil();

        return result;
    }
}
