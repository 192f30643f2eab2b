/*
 * Power rule for MathParser: every pair except a matrix-shaped base with exponent -1.0 becomes a
 * powerExpr, so a scalar raised to -1 stays a power.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;
import com.c.a.expr.ValueShape;

class MatrixPowerRule extends Operator
{


MatrixPowerRule(String name, Precedence p)
{
	super(name, p);
}

@Override
Expr apply(Expr op1, Expr op2)
{
	// a matrix raised to -1 becomes its inverse
	if (op1.getShape() == ValueShape.matrix && op2.equalsValue(-1.0)) {
		return MathParser.factory.matrixInverse(op1);
	} else {
		return MathParser.factory.powerExpr(op1, op2);
	}
}

}
