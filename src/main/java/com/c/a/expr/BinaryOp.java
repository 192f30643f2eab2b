/*
 * Abstract two-child node, with left at index 0 and right at index 1, that carries a fraction
 * layout as its operator box. Layout places the operator box first, advances one line, lays out
 * left, and then derives the node's extents from both. Matching requires the same runtime class
 * and matching children. expandAll wraps any child of lower precedence in parentheses.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public abstract class BinaryOp extends Expr {
	
	public Expr child(int i)
	{
		if (i == 0)
			return left;
		return right;
	}
	public void moveBy(int line ,int column)
	{
		bounds.left += line;
		bounds.baseline += column;
		operatorBox.moveBy(line ,column);
		left.moveBy(line, column);
	}
	/**
	 * Any index other than 0 sets right; setting right also requires operatorBox to exist with a
	 * BoxNode as its right part, or the cast fails.
	 */
	public void setChild(int i ,Expr e)
	{
		if (i == 0)
			left = e;
		else
		{
			right = e;
			((BoxNode)operatorBox.right).operand = right;//keep the operator's denominator in step with the new right operand
		}
	}
	public void draw(Renderer d)
	{
		operatorBox.draw(d);
		left.draw(d);
	}
	public void layout(Renderer d ,Position pos)
	{
		bounds.left = pos.line;
		bounds.baseline = pos.column;
		operatorBox.layout(d ,pos);
		pos.line++;
		left.layout(d ,pos);
		// above measures from this baseline up to the higher of the two top edges (baseline minus
		// above); below measures down to the lower of the two bottom edges.
		bounds.above = Math.max(bounds.baseline - (operatorBox.bounds.baseline - operatorBox.bounds.above) ,bounds.baseline - (left.bounds.baseline - left.bounds.above));
		bounds.below = Math.max(operatorBox.bounds.baseline + operatorBox.bounds.below - bounds.baseline ,left.bounds.baseline + left.bounds.below - bounds.baseline);
		bounds.width = pos.line - bounds.left;
	}
	public boolean isConstant()
	{
		return false;
	}
	public boolean isRational()
	{
		return true;
	}
	public boolean matches(Expr n)
	{
		var r = false;
		if (n.getClass() == getClass())
		{
			var b = (BinaryOp)n;
			if (right.matches(b.right) && left.matches(b.left))
				r = true;
		}
		return r;
	}
	public Precedence precedence()
	{
		return Precedence.primary;
	}
	public int childCount()
	{
		return 2;
	}
	public Expr expandAll()
	{
		right = right.expandAll();
		if (right.precedence().ordinal() < precedence().ordinal())
			right = factory.parentheses(right);
		left = left.expandAll();
		if (left.precedence().ordinal() < precedence().ordinal())
			left = factory.parentheses(left);
		return this;
	}
	public String toString()
	{
		var l = left.toString();
		if (left.precedence().ordinal() <= Precedence.multiplicative.ordinal())
			l = "(" + l + ")";
		var r = right.toString();
		if (right.precedence().ordinal() < Precedence.primary.ordinal())
			r = "(" + r + ")";
		return operatorBox.left.toString() + l + operatorBox.left.toString() + r;
	}
	public Expr left;
	public Expr right;
	
	public FractionLayout operatorBox;
}
