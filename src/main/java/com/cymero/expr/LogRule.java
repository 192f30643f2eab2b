/*
 * Binary operator rule that builds its node with MathParser.factory.logarithm.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class LogRule extends Operator
{


LogRule(String name, Precedence p)
{
	super(name, p);
}

@Override
Expr apply(Expr op1, Expr op2)
{
	return MathParser.factory.logarithm(op1, op2);
}

}
