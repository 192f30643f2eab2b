package com.c.a.expr;

/**
 * Replaces each visited node with its withSign(true) form; enter changes nothing.
 */
class Evaluator implements TreeTransformer {

    @Override
    public Expr leave(Expr t)
    {
        t = t.withSign(true);
        return t;
    }

    @Override
    public Expr enter(Expr t)
    {
        return t;
    }

}
