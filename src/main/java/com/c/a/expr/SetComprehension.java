/*
 * Represents a set written as a comprehension between braces, using the init, body and variable
 * inherited from Series. expand enumerates it into an explicit set when the body is a container.
 * As an operand of a binary expression it forms a cartesian product with a real value or another
 * list.
 */
package com.c.a.expr;

public class SetComprehension
                extends Series
                implements OperandRewriter, ExprList2
{
    public SetComprehension()
    {
        prefix = factory.symbol("{");
        suffix = factory.symbol("}");
    }

    @Override
    public Variable apply(Variable v)
    {
        return factory.setOf(v);
    }

    @Override
    public Expr simplifyLeft(BinaryExpr expr)
    {
        Expr result = expr;

        // As the left operand, a real right value is treated as a one-element set, so left {1, 2}
        // and right 3 give {{1, 3}, {2, 3}}; any other kind of right operand leaves the expression
        // unchanged.
        if (expr.right.isReal())
        {
            result = SetExpr.cartesianProduct((ExprList2) expr.left, SetExpr.singleton(expr.right));
        }
        else
        if (expr.right instanceof ExprList2)
        {
            result = SetExpr.cartesianProduct((ExprList2) expr.left, (ExprList2) expr.right);
        }

        return result;
    }

    @Override
    public Expr simplifyRight(BinaryExpr expr)
    {
        // As the right operand, only a real left value is paired, after being wrapped as a
        // singleton set.
        return expr.left.isReal()?
                    SetExpr.cartesianProduct(SetExpr.singleton(expr.left), (ExprList2) expr.right):
                    expr;
    }

    @Override
    public Expr expand()
    {
        init = init.expand();
        body = body.expand();

        // Init and body are expanded in place first. Only a container body is enumerated, into a
        // SetExpr with repeats removed; any other body leaves this comprehension standing.
        return (body instanceof ExprContainer)?
                    ((SetExpr) expandInto(getSpec(), init, (ExprContainer) body, variable,
                                    this).toExpr()).removeRedundant():
                    this;
    }

    @Override
    public boolean isEmpty()
    {
        // A comprehension reports itself non-empty without looking at its body.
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

        if (u instanceof SetComprehension)
        {
            SetComprehension comp = (SetComprehension) u;

            // Two comprehensions match only when init, body and variable all match.
            if (getInit().matches(comp.getInit()))
                if (body.matches(comp.body) && variable.matches(comp.variable))
                    result = true;
        }

        return result;
    }

    @Override
    public ValueShape getShape()
    {
        return ValueShape.set;
    }

    @Override
    public Expr copy()
    {
        // A deep copy. body must be an ExprContainer and variable a Constant, or the casts throw.
        return factory.comprehension(
                        getInit().copy(),
                        (ExprContainer) body.copy(),
                        (Constant) variable.copy());
    }
}
