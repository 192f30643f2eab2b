package com.c.a.expr;

public class DualStickNode extends ExprTriple {
	
	public DualStickNode()
	{
		leftPart = new Delimiter(DelimiterType.stick);
		rightPart = new Delimiter(DelimiterType.stick);
	}
	public Expr replace(Expr n)
	{//evaluates to the determinant of the enclosed matrix
		var r = (Expr)this;
		// operand must be an IndexedExpr. Any other target is pushed into the operand.
		if (n == this || n == null)
			r = MatrixOps.determinant((IndexedExpr)operand);
		else
			operand = operand.replace(n);
		return r;
	}
}
