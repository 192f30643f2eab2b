/*
 * Orders SavedRule entries ascending by rule.bounds.baseline: baselines 3 and 7 give 3 - 7 = -4,
 * so the first sorts earlier.
 */
package com.cymero.expr;

import java.util.Comparator;

class TermOrderComparator implements Comparator {

	final SortedTermList owner;

	TermOrderComparator(SortedTermList list) {
		owner = list;
	}

public int compareTerms(SavedRule r1, SavedRule r2) {
	int offset1 = r1.rule.bounds.baseline;
	int offset2 = r2.rule.bounds.baseline;
	return offset1 - offset2;
}

@Override
public int compare(Object o1, Object o2) {
	return compareTerms((SavedRule)o1, (SavedRule)o2);
}

}
