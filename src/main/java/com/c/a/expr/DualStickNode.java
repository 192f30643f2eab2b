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
		// matrix must be an IndexedExpr. Any other target is pushed into the matrix.
		if (n == this || n == null)
			r = MatrixOps.determinant((IndexedExpr)matrix);
		else
			matrix = matrix.replace(n);
		return r;
	}
}
