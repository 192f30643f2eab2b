/*
 * On leaving each braces node, records its inner pattern variable as the one subject, or sets
 * error.
 */
package com.c.a.expr;

class SubjectMatcher implements TreeTransformer
{
	public PatternVariable subject;
	
	public String error;
	
	@Override
	public Expr leave(Expr e)
	{
		if (e instanceof BracesExpr)
		{
			BracesExpr expr = (BracesExpr)e;
			if (expr.inner instanceof PatternVariable)
			{
				if (subject == null)
				{
					subject = (PatternVariable)(expr.inner);
				}
				else
				{
					error = "multiple subjects";
				}
			}
			else
			{
				error = "subject must be pattern";
			}
		}
		return e;
	}
	
	@Override
	public Expr enter(Expr e)
	{
		return e;
	}
	
	/**
	 * Call before reusing on another tree, since subject and error persist.
	 */
	public void clear()
	{
		subject = null;
		error = null;
	}
}
