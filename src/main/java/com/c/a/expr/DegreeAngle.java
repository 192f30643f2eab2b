package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class DegreeAngle extends PostfixOp {
	
	DegreeAngle()
	{
		
	}
	/**
	 * Converts degrees to radians, so 180 gives pi.
	 */
	public double value()
	{
		return operand.value() * Math.PI / 180;
	}
	public Expr replace(Expr n)
	{
		// Folds to a plain number only for a constant operand.
		if ((n == this || n == null) && operand.isConstant())
			return factory.number(value());
		return this;
	}
	public void reportError(Renderer d)
	{
		operand.reportError(d);
		operator.reportError(d);
	}
	public void reportErrorAt(Renderer d ,Position pos)
	{
		bounds.line = pos.line;
		bounds.column = pos.column;
		operand.reportErrorAt(d ,pos);
		operator.reportErrorAt(d ,pos);
		bounds.ascent = Math.max(operand.bounds.ascent ,operator.bounds.ascent);
		bounds.descent = Math.max(operand.bounds.descent ,operator.bounds.descent);
		bounds.offset = pos.line - bounds.line;
	}
	protected SignedFraction toFraction()
	{
		return new SignedFraction(value(),1.0);
	}
	public String toString()
	{
		var s = operand.toString();
		// Parenthesizes the operand unless its precedence is higher than the postfix operator's.
		if (precedence().compareTo(operand.precedence()) >= 0)
			s = "(" + s + ")";
		return s + "\u00b0";
	}
}
