/*
 * Binary operator rule that builds its node with MathParser.factory.product.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class ReduceRule extends Operator {

ReduceRule(String name, Precedence p) {
	super(name, p);
}

@Override
Expr apply(Expr op1, Expr op2)
{
	return MathParser.factory.product(op1, op2);
}

}
