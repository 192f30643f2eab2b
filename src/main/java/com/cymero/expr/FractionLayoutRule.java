/*
 * Binary operator rule that builds its node with MathParser.factory.fractionLayout.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class FractionLayoutRule extends Operator
{


FractionLayoutRule(String name, Precedence p)
{
	super(name, p);
}

@Override
Expr apply(Expr op1, Expr op2)
{
	return MathParser.factory.fractionLayout(op1, op2);
}

}
