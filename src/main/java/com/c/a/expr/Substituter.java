package com.c.a.expr;

/**
 * Rewrites nodes that need parentheses until stable, and removes the pending node from the tree
 * the first time enter reaches it.
 */
class Substituter implements TreeTransformer
{
    private Expr pending;

    public Substituter(Expr targetExpr)
    {
        pending = targetExpr;
    }

    /*
    Rewrites every node of the expression that needs parentheses

    @return updated expression*/

    private Expr rewriteChildren(Expr stm)
    {
        // A node that needs parentheses is rewritten whole, and its children are not visited in
        // this pass; rewriteFixpoint repeats the pass.
        if (stm.needsParens())
            stm = stm.removeFrom(stm);
        else
        {
            // traverse each subtree of the expression
            for (int i = 0; i < stm.childCount(); i++)
            {
                Expr terminal = stm.child(i);
                terminal = rewriteChildren(terminal);
                stm.setChild(i, terminal);
            }
        }

        return stm;
    }

    @Override
    public Expr leave(Expr t)
    {
        // rewrite nodes that need parentheses until stable
        return t.needsParens() ? rewriteFixpoint(t) : t;
    }

    @Override
    public Expr enter(Expr lineExpression)
    {
        // pending is cleared before the nested transform, so that walk neither drops the node
        // again nor recurses on it without end.
        if (pending != null && lineExpression == pending)
        {
            // forget pending statement
            pending = null;

            // transform the target with this visitor
            lineExpression.transform(this);

            // the target is dropped from the result
            return null;
        }
        return lineExpression;
    }

    /*
    rewrite the expression until it no longer changes

    @return re-written expression*/

    public Expr rewriteFixpoint(Expr stm)
    {
        // iterate until formula is in stable form
        String r0 = stm.toString();
        // Ends only when a pass prints the same as the one before.
        while (true)
        {
            stm = rewriteChildren(stm);

            // if expression is unchanged between two iterations, must be stable
            if (!r0.equals(stm.toString()))
                r0 = stm.toString();
            else
                break;
        }
        return stm;
    }
}
