/*
 * Binary operator rule that builds its node with MathParser.factory.productExpr.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class MultiplyRule extends Operator
{


MultiplyRule(String name, Precedence p)
{
	super(name, p);
}

@Override
Expr apply(Expr op1, Expr op2)
{
	return MathParser.factory.productExpr(op1, op2);
}

}
