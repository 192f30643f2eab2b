/*
 * Rule tester fed from a file: runTests parses it and hands every element to a new
 * SuiteParseHandler for this suite.
 */
package com.cymero.expr;

import java.io.File;

public class TestFileSuite extends RuleTester
{	public String version = "1";
	private XmlTestParser parser;

	public TestFileSuite(File file, StatusListener reporter)
	{ this.reporter = reporter;
	  parser = new XmlTestParser(file); }

	protected void runTests()
	{ if (parser != null)
	    parser.parse(new SuiteParseHandler(this)); }
}
