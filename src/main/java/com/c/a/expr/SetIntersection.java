/*
 * Represents the intersection of two operands and reduces it to an explicit SetExpr. replace sends
 * a substitution into both operands. When u is this node or null, it instead intersects the
 * operands once both sides are usable, turning a lone real operand into a one-element set.
 * replaceRef and replaceNode hand the node to the shared defaults and printer visitors.
 */
package com.c.a.expr;

public class SetIntersection
           extends BinaryExpr
           implements Annotation
{
    SetIntersection() {}

    @Override
    public Expr replace(Expr u)
    {
        Expr result = this;

        // Nothing is computed on this path; this node is returned with its new operands.
        if (u != this && u != null)
        {
            left = left.replace(u);
            right = right.replace(u);
        }
        else
        {
            if (left instanceof ExprList2)
            {
                // {1, 2, 3} and {2, 3, 4} give {2, 3}; a left list whose hasDefault is false
                // leaves the node as it is.
                if (((ExprList2) left).hasDefault())
                    if (right.getShape() == ValueShape.set && ((ExprList2) right).hasDefault())
                        result = intersection();
                    else if (right.isReal())
                        result = factory.intersection(left, new SetExpr(right)).intersection();
            }
            else if (right instanceof ExprList2 && left.isReal())
            {
                if (((ExprList2) right).hasDefault())
                    result = factory.intersection(new SetExpr(left), right).intersection();
            }
            else if (left.isReal() && right.isReal())
            {
                result = factory.intersection(new SetExpr(left), new SetExpr(right)).intersection();
            }
        }

        return result;
    }

    @Override
    public Expr replaceRef(ExpressionHolder holder)
    {
        return defaults.visit(this, holder);
    }

    @Override
    public Expr replaceNode(ExpressionHolder holder)
    {
        return printer.visit(this, holder);
    }

    @Override
    public Precedence precedence()
    {
        return Precedence.additive;
    }

    public SetExpr intersection()
    {
        SetExpr result ;

        // Both sides must be set-shaped, otherwise the result is empty, and set-shaped lists that
        // are not SetExpr are first copied into one.
        if (left.getShape() == ValueShape.set && right.getShape() == ValueShape.set)
        {
            SetExpr set1 ;

            if (left instanceof SetExpr)
                set1 = (SetExpr) left;
            else
            {
                set1 = factory.makeNil();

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

            // Keeps the left elements, in left order, that match some element on the right; a
            // repeated left element that matches appears each time.
            for (Expr item1 : (Iterable<Expr>) set1.getRange())
                if (set2.contains(item1))
                    result.add(item1);
        }
        else
            result = factory.makeNil();

        return result;
    }
}
