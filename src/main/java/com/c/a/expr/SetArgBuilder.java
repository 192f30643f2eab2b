/*
 * Collects expressions into a fresh SetExpr: each setExpr call appends one element, and getExpr
 * returns the set built so far, at comma precedence.
 */
package com.c.a.expr;

class SetArgBuilder
            implements ExprNode
{
    final SetExpr    owner;
    SetExpr          result;

    SetArgBuilder(SetExpr owner)
    {
        this.owner = owner;
        result = new SetExpr();
    }

    @Override
    public Expr getExpr()
    {
        return result;
    }

    @Override
    public Expr replaceChild(Expr b, int i)
    {
        return b.child(i);
    }

    @Override
    public void setExpr(Expr b)
    {
        result.add(b);
    }

    @Override
    public Precedence getPrecedence()
    {
        return Precedence.comma;
    }
}
