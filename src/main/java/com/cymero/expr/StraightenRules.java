/*
 * Cases for the "straighten" rule, expected to drop brackets from nested operations and flip inner
 * signs after a minus; the last two apply it after → and on both sides of =.
 */
package com.cymero.expr;

class StraightenRules
{
	final AlgebraRuleSuite owner;
	RewriteRule rule;
	
	StraightenRules(AlgebraRuleSuite owner)
	{ this.owner = owner;
	  this.rule  = owner.getTest("straighten"); }
	
	public void runCases()
	{ check("a+(b+c)", "a+b+c");
	  check("a+(b-c)", "a+b-c");
	  check("a-(b+c)", "a-b-c");
	  check("a-(b-c)", "a-b+c");
	  check("a*(b*c)", "a*b*c");
	  check("a/(b/c)", "a/b*c");

	  check("f(x)→a+(b+c)", "f(x)→a+b+c");
	  check("a+(b+c)=a+(b+c)", "a+b+c=a+b+c"); }
	
	public void check(String in, String out)
	{ owner.runCase(in, out, rule); }
}
