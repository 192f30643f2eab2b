/*
 * Built-in rule suite: the constructor sets the reporter and a ruleLimit of 255, and runTests runs
 * seven rule groups on this suite in a fixed order.
 */
package com.cymero.expr;

public class AlgebraRuleSuite extends RuleTester
{	
	public AlgebraRuleSuite(StatusListener reporter)
	{ this.reporter = reporter; 
	  this.ruleLimit = 255; }
	  
	protected void runTests()
	{ new SimplifyRules   (this).runCases();
	  new IntegrateRules  (this).runCases();
	  new MoveLeftRules   (this).runCases();
	  new MoveRightRules  (this).runCases();
	  new FactorRules     (this).runCases();
	  new StraightenRules (this).runCases();
	  new DistributeRules (this).runCases(); }
}
