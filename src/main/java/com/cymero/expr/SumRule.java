/*
 * Binary operator rule that builds its node with MathParser.factory.addition.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class SumRule extends Operator {

SumRule(String name, Precedence p) {
	super(name, p);
}

@Override
Expr apply(Expr op1, Expr op2)
{
	return MathParser.factory.addition(op1, op2);
}

}
