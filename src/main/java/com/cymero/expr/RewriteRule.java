/*
 * Named rule owned by a RuleTester; instances start enabled, and subclasses implement apply, which
 * returns a boolean and may record match.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

public abstract class RewriteRule
{
	final RuleTester owner;
	
	public boolean enabled;
	String name;
	Expr match;
	
	public RewriteRule(RuleTester owner, String name)
	{ this.owner = owner;
	  this.enabled = true;
	  this.name = name; }
	  
	abstract boolean apply(Expr expr, Expr replaceWith, Expr basedOn);
}
