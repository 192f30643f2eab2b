/*
 * Mirror of the moveLeft cases for the "moveRight" rule: the operand wrapped in .{ } is expected
 * on the right of its operation or of the equation. runCases logs the label, clears the rule's
 * enabled flag, then runs each case through the suite's runCase.
 */
package com.cymero.expr;

class MoveRightRules
{
	final AlgebraRuleSuite owner;
	RewriteRule rule;
	
	MoveRightRules(AlgebraRuleSuite owner)
	{ this.owner = owner;
	  this.rule  = owner.getTest("moveRight"); }

	private void check(String in, String out)
	{ owner.runCase(in, out, rule); }
	
	public void runCases()
	{ owner.logVerbose("moveRight");
	  rule.enabled = false;
	  check("|.{2}|", "2");
	  check("|.{-2}|", "|-2|");
	  check("|.{x^2}|", "x^2");
	  check("|.{x^3}|", "|x^3|");
	  check("|.{-2*-3}|", "-2*-3");
	  check("|.{--2}|", "--2");
	  check("|x*.{2}|", "|x|*2");
	  check("a*.{b}*c", "a*c*b");
	  check("a+.{b}+c", "a+c+b");
	  check("a-.{b}-c", "a-c-b");
	  check(".{a}*(b*c)", "b*(a*c)");
	  check(".{a}+(b+c)", "b+(a+c)");
	  check(".{a}-(b+c)", "-b+(a-c)");
	  check("(a*b)/(c*.{d})", "(a*b/c)*(1÷d)");
	  check(".{a}^n", "a^(n-1)*a");
	  check("(a*.{b})^n", "a^n*b^n");
	  check("a^(b+.{c})", "a^b*a^c");
	  check("a^(b+c+.{d})", "a^(b+c)*a^d");
	  check("(a*b)/.{c}", "a*b*(1/c)");
	  // For example, a*.{b}=c is expected as a=c÷b, with the inverse operation applied to the
	  // right side.
	  check("a+.{b}=c", "a=-b+c");
	  check("a*.{b}=c", "a=c÷b");
	  check("a-.{b}=c", "a=b+c");
	  check("a/.{b}=c", "a=b*c");
	  check("a*.{1/b}=c", "a=b*c"); }
}
