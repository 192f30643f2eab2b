package com.c.a.expr;

/**
 * Replaces each visited node with its withSign(true) form; visitPost changes nothing.
 */
class Evaluator implements Visitor4 {

    @Override
    public Expr visitPre(Expr t)
    {
        t = t.withSign(true);
        return t;
    }

    @Override
    public Expr visitPost(Expr t)
    {
        return t;
    }

}
