/*
 * Checks one integral and seven derivative cases, all against the "integrate" rule fetched in the
 * constructor; the second logVerbose call does not change the rule passed to runCase.
 */
package com.cymero.expr;

class IntegrateRules
{
	final AlgebraRuleSuite owner;
	RewriteRule rule;
	
	IntegrateRules(AlgebraRuleSuite owner)
	{ this.owner = owner;
	  this.rule  = owner.getTest("integrate"); }
	
	
	private void check(String in, String out)
	{ owner.runCase(in, out, rule); }
	
	public void runCases()
	{ owner.logVerbose("integrate");
	  check("∫2*x\u0257x", "2*(x^2÷2)");
	  
	  owner.logVerbose("derive");
	  check("\u02570\u0257x", "0");
	  check("\u0257x\u0257x", "1");
	  check("\u0257x^n\u0257x", "n*x^(n-1)");
	  check("\u0257\u212e^x\u0257x", "\u212e^x");
	  check("\u0257\u212e^x^2\u0257x", "\u212e^x^2*(2*x)");
	  check("\u0257b^x\u0257x", "b^x*ln b");
	  check("\u0257ln x\u0257x", "1÷x"); }
}
