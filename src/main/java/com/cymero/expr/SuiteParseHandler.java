/*
 * Turns parse events into suite actions: a regression element sets ruleLimit and checks the
 * version, a method element selects the current rule by name, and each test element runs a case
 * against it.
 */
package com.cymero.expr;

class SuiteParseHandler extends TestFileHandler
{
	final TestFileSuite suite;
	
	public String methodName = null;
	RewriteRule currentRule  = null;

	SuiteParseHandler(TestFileSuite suite)
	{ this.suite = suite; }
	
	boolean onRegression(int ruleLimit, String version, String title)
	{ boolean result = true;
	
	  // ruleLimit is set before the version check, so a rejected file still changes it.
	  suite.ruleLimit = ruleLimit;
	
	  if (version == null || !version.equals("1"))
	  { onError("file version " + version + " does not match " +
				"supported version " + suite.version);
		result = false; }
	  else
	  { if (title == null)
		  title = "<untitled>";

		suite.reporter.showMessage("Regression test " + title); }
		
	  return result; }
	  
	boolean onError(String error)
	{ suite.reporter.showMessage(error); return true; }
	  
	boolean onTest(String in, String out)
	{ if (currentRule != null)
		suite.runCase(in, out, currentRule);
	
	  return true; }
	
	boolean onMethod(String label, String name)
	{ methodName = name;

	  if (label == null) label = name;
	  suite.logVerbose(label);
	  currentRule = suite.getTest(name);
	  
	  if (currentRule == null)
	  { suite.reporter.showMessage(methodName + ": no such method"); }
	  else currentRule.name = label;

	  return true; }
}
