package com.c.a.expr;

/**
 * Accepts nodes for which matches(target) holds; the second argument is ignored.
 */
class TargetMatcher implements Comparator2
{
    private final Expr target;

    /*
    Object constructor

    @param      targ    target expression*/

    TargetMatcher(Expr targ)
    {
        target = targ;
    }

    /*
    evaluate whether or not to rework expression

    @return boolean value indicating a matching element*/

    @Override
    public boolean test(Expr lexpr, Expr rexpr)
    {
        boolean result = lexpr.matches(target);
        return result;
    }
}
