/*
 * Callbacks XmlTestParser makes for each element and on errors; false from the three element
 * callbacks stops parsing.
 */
package com.cymero.expr;

public abstract class TestFileHandler
{
	abstract boolean onError(String message);
	abstract boolean onTest(String input, String output);
	abstract boolean onMethod(String title, String methodName);
	abstract boolean onRegression(int ruleLimit, String version,
								  String title);
}
