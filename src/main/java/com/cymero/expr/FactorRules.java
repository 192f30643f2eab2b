/*
 * Cases for the "factor" rule: the constructor fetches the rule by name, and runCases logs the
 * group label, then passes each input and expected output through check to the suite's runCase.
 */
package com.cymero.expr;

class FactorRules
{
	final AlgebraRuleSuite owner;
	RewriteRule rule;
	
	FactorRules(AlgebraRuleSuite owner)
	{ this.owner = owner;
	  this.rule  = owner.getTest("factor"); }
	
	private void check(String in, String out)
	{ owner.runCase(in, out, rule); }
	
	public void runCases()
	{ owner.logVerbose("factor");
	  check("2*x+x", "3*x");
	  check("2*x+2*x", "4*x");
	  check("2*x+3*x", "5*x");
	  check("2*x^4+x^2", "x^2*(2*x^2+1)");
	  check("2*x^3+x^2", "x^2*(2*x+1)");
	  check("2*x*y^3+4*x*y^2", "y^2*(2*x*y+4*x)");
	  check("2*x^2+x^3", "x*(2*x+x^2)");
	  check("x+y*x", "x*(1+y)");
	  check("2*x+2*y", "2*(x+y)");
	  check("x+x*y", "x*(1+y)");
	  check("x+x^2*y", "x*(1+x*y)");
	  check("-x", "-1*x");
	  // Integers are expected back as ascending prime factors, e.g. 36 as 2*2*3*3.
	  check("30", "2*3*5");
	  check("36", "2*2*3*3");
	  check("(a*b)/(c*d)", "(a/c)*(b/d)");
	  check("(a*b)/c", "(a/c)*b");
	  check("a/(b*c)", "(a/b)*(1/c)");
	  check("a/b", "a*(1/b)");
	  check("4*a/6", "2/3*a");
	  // Power products are expected as a^(n-m)*a^(2*m); for a^2*a^3 that is a^(2-3)*a^(2*3) =
	  // a^-1*a^6.
	  check("a^n*a^m", "a^(n-m)*a^(2*m)");
	  check("a^2*a^3", "a^-1*a^6");
	  check("a^(b+c)", "a^b*a^c");
	  check("a^(b-c)", "a^b*a^-c");
	  check("a^(-b-c)", "a^-b*a^-c");
	  check("-a^5", "-1*(a^5)");
	  check("log(10,x)", "ln(x)÷ln(10)");
	  check("x∨x", "x");
	  check("x∧x", "1∧x");
	  check("x∧y∨x∧y", "x∧y");
	  check("x∧y∨z∧x", "(y∨z)∧x"); }
}
