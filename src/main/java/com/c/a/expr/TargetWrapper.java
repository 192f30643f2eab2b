package com.c.a.expr;

/**
 * Finds the target by reference. A bracketed target is replaced by its content, and braces
 * directly around the target are removed.
 */
class TargetWrapper implements TreeTransformer
{
    private final Expr target;
    boolean unwrapOnly;

    TargetWrapper(Expr targetExpr)
    {
        target = targetExpr;
        // Cleared once braces around the target are removed and never set again, so the target is
        // not wrapped later in the same walk.
        unwrapOnly = true;
    }

    @Override
    public Expr leave(Expr expr)
    {
        if (expr == target)
        {
            // a bracketed target is replaced by its content
            if (expr instanceof BracketedExpr)
                return ((BracketedExpr) expr).inner;

            // wrap the target in braces unless it was found inside braces
            if (unwrapOnly)
                expr = Expr.factory.braces(expr);
        }
        return expr;
    }

    @Override
    public Expr enter(Expr expr)
    {
        // are these the braces around the target?
        if (expr instanceof BracesExpr && ((BracesExpr) expr).inner == target)
        {
            unwrapOnly = false;
            expr = ((BracesExpr) expr).inner;
        }

        return expr;
    }
}
