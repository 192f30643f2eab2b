package com.cymero.expr;

import com.c.a.expr.Expr;

import java.util.ArrayList;

/**
 * Rejects any expression that matches one already held. Each add scans the whole list, so the cost
 * grows with its length.
 */
public class UniqueExprList extends ArrayList
{
	/**
	 * Returns false when a match is found, and the list is left unchanged.
	 */
	public boolean addUnique(Expr expr)
	{ boolean result = false;
	
	  // an expression matching one already in the list is not added
	  for (int i = 0; i < this.size(); i++)
		if (expr.matches((Expr)this.get(i)))
		  return result;
	
	  result = super.add(expr);
		
	  return result; }
	  
	public boolean add(Object o)
	{ return addUnique((Expr)o); }
}
