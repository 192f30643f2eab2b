/*
 * Cases for the "moveLeft" rule: in each input one operand is wrapped in .{ }, and the expected
 * output has it moved to the left within its operation or across the equals sign. runCases clears
 * the rule's enabled flag, logs the label and runs each case through the suite's runCase.
 */
package com.cymero.expr;

class MoveLeftRules
{
	final AlgebraRuleSuite owner;
	RewriteRule rule;
	
	MoveLeftRules(AlgebraRuleSuite owner)
	{ this.owner = owner;
	  this.rule  = owner.getTest("moveLeft"); }
	
	private void check(String in, String out)
	{ owner.runCase(in, out, rule); }
	  
	public void runCases()
	{ rule.enabled = false;
	  owner.logVerbose("moveLeft");
	  check("|.{2}|", "2");
	  check("|.{-2}|", "|-2|");
	  check("|.{x^2}|", "x^2");
	  check("|.{x^3}|", "|x^3|");
	  check("|.{-2*-3}|", "-2*-3");
	  check("|.{--2}|", "--2");
	  check("|.{2}*x|", "2*|x|");
	  check("a*.{b}", "b*a");
	  check("a+.{b}", "b+a");
	  check("a-.{b}", "-b+a");
	  check("a*b*.{c}", "a*c*b");
	  check("a+b+.{c}", "a+c+b");
	  check("a+b-.{c}", "a-c+b");
	  check("a-b-.{c}", "a-c-b");
	  check("a*(.{b}*c)", "b*(a*c)");
	  check("a+(.{b}+c)", "b+(a+c)");
	  check("a-(.{b}+c)", "-b+(a-c)");
	  check("(a*b)*.{c}", "a*c*b");
	  check("(a+b)+.{c}", "a+c+b");
	  check("(a-b)-.{c}", "a-c-b");
	  check("(a*b)/.{c}", "1/c*(a*b)");
	  check("(a*b)/(.{c}*d)", "1÷c*(a*b/d)");
	  check(".{a}^n", "a*a^(n-1)");
	  check("(.{a}*b)^n", "a^n*b^n");
	  check("a^(.{b}+c)", "a^b*a^c");
	  check("a^(.{b}+c+d)", "a^b*a^(c+d)");
	  // Crossing the equals sign inverts the operation on the left side, e.g. a=.{b}*c gives
	  // a÷b=c.
	  check("a=.{b}+c", "a-b=c");
	  check("a=.{b}*c", "a÷b=c");
	  check("a=.{b}-c", "a-b=-c");
	  check("a=.{b}/c", "a÷b=1/c");
	  check("a=.{1/b}*c", "a*b=c"); }
}
