/*
 * Comparator2 that accepts any FractionTerm as first argument, ignoring the second.
 */
package com.cymero.expr;

import com.c.a.expr.Comparator2;
import com.c.a.expr.Expr;
import com.c.a.expr.FractionTerm;

class FractionMatcher implements Comparator2
{

@Override
public boolean test(Expr f1, Expr f2)
{
	return f1 instanceof FractionTerm;
}
}
