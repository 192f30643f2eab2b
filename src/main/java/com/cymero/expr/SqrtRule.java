/*
 * Binary operator rule that builds its node with MathParser.factory.root.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class SqrtRule extends Operator
{


SqrtRule(String name, Precedence p)
{
	super(name, p);
}

@Override
Expr apply(Expr op1, Expr op2)
{
	return MathParser.factory.root(op1, op2);
}

}
