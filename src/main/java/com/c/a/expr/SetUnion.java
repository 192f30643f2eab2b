/*
 * Represents the union of two operands and reduces it to an explicit SetExpr, much as the
 * intersection and difference nodes do. replace either substitutes into both sides or merges them,
 * wrapping a lone real operand as a one-element set.
 */
package com.c.a.expr;

public class SetUnion
            extends BinaryExpr
            implements Annotation
{
    SetUnion() {}

    @Override
    public Expr replace(Expr u)
    {
        Expr result = this;

        if (u != this && u != null)
        {
            left = left.replace(u);
            right = right.replace(u);
        }
        else
        {
            if (left instanceof ExprList2)
            {
                // Unlike the intersection and difference nodes, this node requires the right
                // operand itself to be an ExprList2, not merely set-shaped.
                if (((ExprList2) left).hasDefault())
                    if (right instanceof ExprList2 && ((ExprList2) right).hasDefault())
                        result = union();
                    else if (right.isReal())
                        result = factory.union(left, new SetExpr(right)).union();
            }
            else
            if (right instanceof ExprList2 && left.isReal())
            {
                if (((ExprList2) right).hasDefault())
                    result = factory.union(new SetExpr(left), right).union();
            }
            else
            if (left.isReal() && right.isReal())
            {
                result = factory.union(new SetExpr(left), new SetExpr(right)).union();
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

    public SetExpr union()
    {
        SetExpr result ;

        ExprList2 set1, set2 ;

        // Both operands must be lists whose hasDefault holds, or the result is an empty set; the
        // assignments inside the test run only when the earlier checks pass.
        if (!(left instanceof ExprList2)
                || !(right instanceof ExprList2)
                || !(set1 = (ExprList2) left).hasDefault()
                || !(set2 = (ExprList2) right).hasDefault())
        {
            result = factory.makeNil();
        }
        else
        {

            result = factory.makeNil();

            // All left elements are copied, repeats included, and then each right element is added
            // unless one already matches, so {1, 2} and {2, 3} give {1, 2, 3}.
            for (Expr item : (Iterable<Expr>) set1.getRange())
                result.add(item);

            for (Expr item : (Iterable<Expr>) set2.getRange())
                result.addIfAbsent(item);
        }

        return result;
    }
}
