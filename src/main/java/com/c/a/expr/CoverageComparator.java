/*
 * Orders Implicants by how many of their minterms are missing from the covered set, most uncovered
 * first. It keeps a reference to that set rather than a copy, so changes the owner makes to it
 * after construction steer later sorts.
 */
package com.c.a.expr;

import java.util.Comparator;

class CoverageComparator implements Comparator {
    private IntBitSet covered;
    final QuineMcCluskey owner;

    public CoverageComparator(QuineMcCluskey owner, IntBitSet current_covered_ones) {
        this.owner = owner;
        this.covered = current_covered_ones;
    }

    /**
     * Counts uncovered minterms on each side and returns rhs minus lhs. An implicant with 3
     * uncovered against one with 1 gives -2, so the first implicant sorts ahead.
     */
    public int compareCoverage(Implicant lhs, Implicant rhs) {
        int lhsValue, rhsValue;

        rhs.minterms.resetIterator();

        rhsValue = 0;
        while (rhs.minterms.advance()) {
            int minterm = rhs.minterms.currentIndex();
            if (!covered.get(minterm)) rhsValue++;
        }

        lhs.minterms.resetIterator();

        lhsValue = 0;
        while (lhs.minterms.advance()) {
            int minterm = lhs.minterms.currentIndex();
            if (!covered.get(minterm)) lhsValue++;
        }

        return rhsValue - lhsValue;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareCoverage((Implicant) lhs, (Implicant) rhs);
    }
}
