/*
 * Postfix node that converts its operand from degrees to radians and folds to a signed constant
 * when the operand is constant.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class DegreeAngle extends PostfixOp {
	
	DegreeAngle()
	{
		
	}
	public double value()
	{
		// For example, an operand of 180 gives pi and 90 gives pi/2.
		return operand.value() * Math.PI / 180;
	}
	public Expr replace(Expr n)
	{
		if ((n == this || n == null) && operand.isConstant())
			return factory.signedConstant(value());
		return this;
	}
	public void draw(Renderer d)
	{
		operand.draw(d);
		prefix.draw(d);
	}
	public void layout(Renderer d ,Position pos)
	{
		bounds.left = pos.line;
		bounds.baseline = pos.column;
		operand.layout(d ,pos);
		prefix.layout(d ,pos);
		bounds.above = Math.max(operand.bounds.above ,prefix.bounds.above);
		bounds.below = Math.max(operand.bounds.below ,prefix.bounds.below);
		bounds.width = pos.line - bounds.left;
	}
	protected SignedFraction toFraction()
	{
		return new SignedFraction(value(),1.0);
	}
	public String toString()
	{
		var s = operand.toString();
		// The operand is parenthesized when its precedence is no higher than this node's.
		if (precedence().compareTo(operand.precedence()) >= 0)
			s = "(" + s + ")";
		return s + "\u00b0";
	}
}
