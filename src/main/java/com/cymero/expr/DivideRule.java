/*
 * Binary operator rule that builds a node with MathParser.factory.divide.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class DivideRule extends Operator
{


DivideRule(String name, Precedence p)
{
    super(name, p);
}

@Override
Expr apply(Expr op1, Expr op2)
{
	return MathParser.factory.divide(op1, op2);
}

}
