/*
 * Raw list of SavedRule entries: addTerm wraps node and rule, and sortTerms orders them by
 * baseline.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;

import java.util.ArrayList;
import java.util.Collections;

public class SortedTermList extends ArrayList {

public void sortTerms() {
	Collections.sort(this, new TermOrderComparator(this));
}

public void addTerm(Expr node, UndoLog rule) {
	add(new SavedRule(node, rule));
}

}
