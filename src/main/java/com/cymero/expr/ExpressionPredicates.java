/*
 * Static tree tests: hasNoMatch finds no Marker, hasMatch finds some FractionTerm.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

public class ExpressionPredicates {

public ExpressionPredicates() {
	super();
}


public static boolean hasNoMatch(Expr f) {
	return f.find(new MarkerMatcher()) == null;
}

public static boolean hasMatch(Expr f) {
	return f.find(new FractionMatcher()) != null;
}
}
