/*
 * Cases for the "distribute" rule: the constructor fetches the rule by name from the owning suite,
 * and runCases sends each input and expected output through checkRewrite to the suite's runCase.
 */
package com.cymero.expr;

class DistributeRules
{
	final AlgebraRuleSuite owner;
	RewriteRule rule;
	
	DistributeRules(AlgebraRuleSuite owner)
	{ this.owner = owner;
	  this.rule  = owner.getTest("distribute"); }

	public void runCases()
	{ checkRewrite(".{(a+b)*(c+d)}", "a*c+a*d+b*c+b*d");
	  checkRewrite(".{a*(b+c)}", "a*b+a*c");
	  checkRewrite(".{(a+b)*c}", "a*c+b*c");
	  checkRewrite(".{(a+b+c)*(d+e+f)}", "a*d+a*e+a*f+b*d+b*e+b*f+c*d+c*e+c*f");
	  checkRewrite(".{(a+b+c)*(d+e)}", "a*d+a*e+b*d+b*e+c*d+c*e");
	  checkRewrite(".{(a+b)*(d+e+f)}", "a*d+a*e+a*f+b*d+b*e+b*f");
	  // Expected outputs go beyond products of sums: a power splits off one factor, logarithms of
	  // powers, products and quotients expand, and boolean ∧/∨ forms expand both ways.
	  checkRewrite(".{(a+b)^n}", "(a+b)*(a+b)^(n-1)");
	  checkRewrite(".{ln(x^y)}", "y*ln x");
	  checkRewrite(".{ln(x*y)}", "ln x + ln y");
	  checkRewrite(".{ln(x/y)}", "ln x - ln y");
	  checkRewrite(".{(a+b)/c}", "a/c+b/c");
	  checkRewrite(".{(a+b+c)/d}", "a/d+b/d+c/d");
	  checkRewrite(".{a/b*(c+d)}", "(a/b)*c+(a/b)*d");
	  checkRewrite(".{a∧b∨c∧d}", "(a∨c)∧(a∨d)∧(b∨c)∧(b∨d)");
	  checkRewrite(".{(a∨b)∧(c∨d)}", "a∧c∨a∧d∨b∧c∨b∧d"); }

	public void checkRewrite(String in, String out)
	{ owner.runCase(in, out, rule); }
}
