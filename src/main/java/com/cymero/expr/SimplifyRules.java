package com.cymero.expr;

class SimplifyRules
{
	final AlgebraRuleSuite owner;
	RewriteRule rule;
	
	SimplifyRules(AlgebraRuleSuite owner)
	{ this.owner = owner;
	  this.rule  = owner.getTest("simplify"); }
	
	private void check(String in, String out)
	{ owner.runCase(in, out, rule); }
	

	public void runCases()
	{ owner.logVerbose("simplify");
	  check("--a", "a");
	  check("-0", "0");
	  check("-(a*b)", "(-a)*b");
	  check("a$I$I", "-a");
	  check("0$I", "0");
	  // Sums are regrouped to the left and constants folded to the front, e.g. (x-1)+2 gives -1+2
	  // = 1, so 1+x.
	  check("a+(b+c)", "(a+b)+c");
	  check("a + (b-c)", "(a+b)-c");
	  check("(1+x)+2", "3+x");
	  check("(x+1)+2", "3+x");
	  check("(1-x)+2", "3-x");
	  check("(x-1)+2", "1+x");
	  check("0+x", "x");
	  check("x+0", "x");
	  check("a+-b", "a-b");
	  check("(a÷b)+(c÷b)", "(a+c)÷b");
	  check("ln x + ln y", "ln(x*y)");
	  check("3-x+4", "7-x");
	  check("x-y+y", "x");
	  check("3+x+4", "7+x");
	  check("x+y+y", "x+2*y");
	  check("-x+x", "0");
	  check("x+-y$/z", "x-y$/z");
	  check("3+(x-4)", "-1+x");
	  check("3+(4+x)", "7+x");
	  check("3+(x+4)", "7+x");
	  check("x+x", "2*x");
	  check("a+-b*c", "a-b*c");
	  check("a+-b÷c", "a-b÷c");
	  // Fractions are added exactly: 1/2+3/4 = 2/4+3/4 = 5/4.
	  check("1/2+3/4", "5/4");
	  check("a-(b+c)", "(a-b)-c");
	  check("a-(b-c)", "(a-b)+c");
	  check("(3+x)-1", "2 + x");
	  check("(x+3)-1", "2+x");
	  check("(3-x)-1", "2-x");
	  check("(x-3)-1", "-4+x");
	  check("0+0", "0");
	  check("0-x", "-x");
	  check("x+0", "x");
	  check("3/2-1/4", "5/4");
	  check("x--y", "x+y");
	  // An output equal to its input checks that the rule leaves the expression unchanged.
	  check("a-b*c", "a-b*c");
	  check("a/b-c/b", "(a-c)÷b");
	  check("ln x - ln y", "ln(x÷y)");
	  check("(3-x)-2", "1-x");
	  check("(2/3-x)-1/2", "1/6-x");
	  check("x-2-3", "-5+x");
	  // -1/2-2/3 = -3/6-4/6 = -7/6, expected in the form -(7/6)+x.
	  check("x-1/2-2/3", "-(7/6)+x");
	  check("x-y-y", "x-2*y");
	  check("w-w", "0");					
	  check("x+y-y", "x");
	  check("a--b/c", "a+b÷c");
	  check("a--b·c", "a+b·c");
	  check("a-0", "a");
	  check("3-(a-2)", "5-a");
	  check("2/3-(a-1/3)", "1-a");
	  check("4-(3-x)", "1+x");
	  check("4-(3+x)", "1-x");
	  // 2/3*(3/4) = 6/12, reduced to 1/2.
	  check("2/3*(3/4)", "1/2");
	  check("0*x", "0");
	  check("1*x", "x");
	  check("-1*x", "-x");
	  check("x*0", "0");
	  check("x*1", "x");
	  check("x*2", "2*x");
	  check("a*(b*c)", "(a*b)*c");
	  check("a*(b÷c)", "(a*b)÷c");
	  check("(a^b)*(a^c)", "a^(b+c)");
	  check("(a^b) * (c^b)", "(a*c)^b");
	  check("(a^b)÷a", "a^(b-1)");
	  check("(a^b)*a", "a^(b+1)");
	  check("(a^b)*2", "2*(a^b)");
	  check("(a÷b)*(c÷d)", "(a*c)÷(b*d)");
	  check("(a÷b)*x", "(a*x)÷b");
	  check("a*(b^c)*(b^e)", "a*(b^(c+e))");
	  check("(a*b)*(c÷d)", "((a*b)*c)÷d");
	  check("(a*b)*(c*d)", "((a*b)*c)*d");
	  check("(a*b)*2", "(2*a)*b");
	  check("x*x^n", "x^(n+1)");
	  // a*(b*c) and a*(b÷c) repeat earlier cases and are simply run again.
	  check("a*(b*c)", "(a*b)*c");
	  check("a*(b÷c)", "(a*b)÷c");
	  check("a*a", "a^2");
	  check("a*(b÷c)", "(a*b)÷c");
	  check("a*-b", "-a*b");
	  check("a^b*a^c", "a^(b+c)");
	  check("a^b/a^b", "1");
	  check("(a^b)/(a^c)", "a^(b-c)");
	  check("(a^b)/(c/d)", "((a^b)*d)/c");
	  check("a^c/b^c", "(a/b)^c");
	  check("(a/b)/(c^d)", "(a/(b*(c^d)))");
	  check("(a/b)/(a/b)", "1");
	  check("(a/b)/(c/d)", "(a*d)/(b*c)");
	  check("(a/b)/x", "a/(b*x)");
	  check("(a*b)/a^c", "b/a^(c-1)");
	  check("(a*b)/b^c", "a/b^(c-1)");
	  check("a*b/(a*b)", "1");
	  check("(a*b)/(c/d)", "((a*b)*d)/c");
	  check("(a*b)/a", "b");
	  check("a/(a*b)", "1/b");
	  check("a*c^5/c^2", "a*c^3 ");
	  check("a*b^5/b^2", "a*b^3");
	  // Division by zero is expected to be left as written.
	  check("a/0", "a/0");
	  check("a/1", "a");
	  // 21/15 reduces by the common factor 3 to 7/5.
	  check("21/15", "7/5");
	  check("0/a", "0");
	  check("1/a", "1/a");
	  check(".{2^4}", "16");
	  check("x^0", "1");
	  check("x^1", "x");
	  check("root(10,x)^10", "x");
	  check("0^x", "0");
	  // Base 2*5 = 10 and argument 100/10 = 10, so the logarithm is 1.
	  check("log(2*5,100/10)", "1");
	  check("log(a,b)-log(a,c)", "log(a,b÷c)");
	  check("ln 1", "0");
	  check("log(10,a)+log(10,b)", "log(10,a*b)");
	  check("ln a+ln b", "ln (a*b)");
	  check("\u212e^(ln x)", "x");
	  check("x^log(x, y)", "y");
	  
	  // Boolean cases: truth tables for ∧, ∨ and ⊕, identities with x, 0 and 1, and complements
	  // written ~x.
	  check("0∧0", "0");
	  check("0∧1", "0");
	  check("1∧0", "0");
	  check("1∧1", "1");
	  check("x∧x", "x");
	  check("x∧~x", "0");
	  check("~x∧x", "0");
	  check("x∧0", "0");
	  check("0∧x", "0");
	  check("x∧1", "x");
	  check("1∧x", "x");
	  check("0∨0", "0");
	  check("0∨1", "1");
	  check("1∨0", "1");
	  check("1∨1", "1");
	  check("x∨x", "x");
	  check("~x∨x", "1");
	  check("x∨~x", "1");
	  check("x∨0", "x");
	  check("0∨x", "x");
	  check("x∨1", "1");
	  check("1∨x", "1");
	  check("0⊕0", "0");
	  check("0⊕1", "1");
	  check("1⊕0", "1");
	  check("1⊕1", "0");
	  check("x⊕x", "0");
	  check("~x⊕x", "1");
	  check("x⊕~x", "1");
	  check("x⊕0", "x");
	  check("0⊕x", "x");
	  check("x⊕1", "~x");
	  check("1⊕x", "~x");
	  // These three repeat earlier ∧ and ∨ cases.
	  check("x∧0", "0");
	  check("x∧1", "x");
	  check("0∨0", "0");
	  // Each operand order of the exclusive-or pattern is expected to reduce to a⊕b.
	  check("¬a∧b∨a∧¬b", "a⊕b");
	  check("¬a∧b∨¬b∧a", "a⊕b");
	  check("b∧¬a∨a∧¬b", "a⊕b");
	  check("b∧¬a∨¬b∧a", "a⊕b");
	  check("¬¬a", "a");
	  check("¬0", "1");
	  check("¬1", "0");

	  check("sin x", "sin x");
	  check("sin^2x", "sin x^2");
	  check("sin x^-1", "sin x^-1");
	  // A power of -1 written on the function name is expected as arcsin, while sin x^-1 stays
	  // unchanged.
	  check("sin^-1x", "arcsin x");

	  check("x$I+y$I", "(x+y)$I");
	  check("2$I+3$I", "5$I");
	  check("x$I-y$I", "(x-y)$I");
	  check("2$I-3$I", "(-1)$I");
	  check("x$I*y$I", "-x*y");
	  check("2$I*3$I", "-6");
	  check("x$I/y$I", "x/y");
	  check("2$I/3$I", "2/3");
	  check("x$I^y$I", "x$I^y$I");
	  check("2$I^3$I", "2$I^3$I");
	  
	  // An even power inside | | drops the bars, an odd one keeps them.
	  check("|a^4|", "a^4");
	  check("|a^5|", "|a^5|");
	  check("|3|", "3");
	  check("|-3|", "3");
	  
	  check("-$+x", "$+x");
	  check("-(a*b)", "-a*b");
	  check("--x", "x");
	  check("-0", "0");
	  
	  check("$+(a*b)", "$+a*b");
	  check("$+$+x", "$+x");
	  check("$+-x", "$+x"); }
}
