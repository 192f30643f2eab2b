/*
 * Rewrite rule whose apply stores expr.removeFrom(pattern, or expr when pattern is null) in match
 * and returns whether match matches substitution.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

class SubstitutionRule extends RewriteRule
{
	final RuleTester parent;

	SubstitutionRule(RuleTester test, RuleTester owner, String name)
	{ super(test, name);
	  parent = owner; }
	
	boolean apply(Expr expr, Expr substitution, Expr pattern)
	{ match = expr.removeFrom(pattern != null? pattern: expr);
	  return match.matches(substitution); }
}
