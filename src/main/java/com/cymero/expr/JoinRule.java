/*
 * Binary operator rule that builds its node with MathParser.factory.union.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class JoinRule extends Operator
{


JoinRule(String name, Precedence p)
{
	super(name, p);
}

@Override
Expr apply(Expr op1, Expr op2)
{
	return (MathParser.factory.union(op1, op2));
}

}
