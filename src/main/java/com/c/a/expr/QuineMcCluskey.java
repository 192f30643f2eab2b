/*
 * Minimizes a boolean function, given as minterm numbers over varCount variables, into
 * sum-of-products patterns such as "0-". minimize runs two phases over the shared onSet and
 * dontCare. computePrimes groups binary strings by their count of '1's and merges neighbouring
 * groups into dashed patterns. solve turns the dashed patterns into Implicants, drops covered
 * ones, picks essential and greedy terms, and adds any still-uncovered minterm as its own full
 * pattern. For minterms {0,1,3} with two variables the result is {"0-","-1"}.
 */
package com.c.a.expr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class QuineMcCluskey {
    /**
     * Width of every pattern string. toBinary and combine read exactly this many characters, and
     * isTrue compares against 1 << varCount.
     */
    private int varCount;
    IntBitSet onSet;
    /**
     * Starts empty. Its minterms are removed from every coverage test in solve but counted by
     * isTrue.
     */
    IntBitSet dontCare;
    String[] variables;

    /**
     * Minterm numbers should stay below 1 << varCount, since toBinary keeps only the low varCount
     * bits. With 2 variables, 5 would become "01".
     */
    public QuineMcCluskey(int varCount, Collection minterms) {
        this.varCount = varCount;
        this.onSet = new IntBitSet(minterms);
        this.dontCare = new IntBitSet();

        loadMinterms(minterms);
    }

    /**
     * Total of all row sizes. computePrimes stops merging once a pass leaves this total unchanged.
     */
    private int countTerms(SlotTable terms) {
        int count = 0;
        for (int index = 0; index < terms.size(); index++) {
            count += terms.rowAt(index).size();
        }
        return count;
    }

    private int countChar(String value, char ch) {
        int result = 0;
        for (int scan = 0; scan < value.length(); scan++) {
            if (value.charAt(scan) == ch)
                result++;
        }
        return result;
    }

    /**
     * Runs several passes over one Implicant list, and each state change is seen by the later
     * passes. progress may be null, in which case every report block is skipped.
     */
    private TermSet solve(SlotTable primesTable, ProgressListener progress) {
        String term;

        if (progress != null) {
            progress.onStep("minterms");
            progress.onStep(onSet.toString());
            progress.onStep("don't cares");
            progress.onStep(dontCare.toString());
            progress.onStep("Implicants");
            progress.onStep(primesTable.toString());
        }

        // Rebands the patterns by their count of '-'. Patterns with no dash are left out here, and
        // any on-set minterm that only they covered is restored by the missing-minterms pass near
        // the end.
        SlotTable primes = new SlotTable();
        for (int index = 0; index < primesTable.size(); index++) {
            Iterator scan = primesTable.rowAt(index).iterator();
            while (scan.hasNext()) {
                term = (String) scan.next();
                int dontCareCount = countChar(term, '-');
                if (dontCareCount > 0)
                    primes.rowAt(dontCareCount).addTerm(term);
            }
        }

        if (progress != null) {
            progress.onStep("Prime Implicants");
            progress.onStep(primes.toString());
        }

        // Bands are read from 0 upward and band 0 stays empty, so the list runs from fewest dashes
        // to most.
        ArrayList implicants = new ArrayList();
        for (int band = 0; band < primes.size(); band++) {
            Iterator scan = primes.rowAt(band).iterator();
            while (scan.hasNext()) {
                term = (String) scan.next();
                implicants.add(new Implicant(this, term, toMinterms(term), ImplicantState.nominal));
            }
        }

        if (progress != null) {
            progress.onStep("Prime Implicants Chart");

            Implicant implicant;
            Iterator iterator = implicants.iterator();
            while (iterator.hasNext()) {
                implicant = (Implicant) iterator.next();
                progress.onStep(implicant.toString());
            }
        }

        Implicant implicant;
        Iterator iterator = implicants.iterator();

        // discard nominal implicants whose minterms are covered by another implicant
        while (iterator.hasNext()) {
            // computePrimes keeps every merge level, so both "1-0" and "--0" can appear. This pass
            // discards each nominal implicant whose minterms outside dontCare lie inside
            // another's. When two sets are equal, the earlier one in the list survives, because
            // the later one is discarded before its own turn.
            implicant = (Implicant) iterator.next();
            if (implicant.state != ImplicantState.discarded) {
                Implicant compare;

                IntBitSet coverage = new IntBitSet(implicant.minterms); // minterms of this implicant
                coverage.andNot(dontCare); // without the don't cares

                Iterator compareIter = implicants.iterator();
                while (compareIter.hasNext()) {
                    compare = (Implicant) compareIter.next();
                    if (compare != implicant) {
                        if (compare.state == ImplicantState.nominal) {
                            IntBitSet test = new IntBitSet(compare.minterms);
                            test.andNot(dontCare);
                            if (coverage.includesAll(test)) {
                                compare.state = ImplicantState.discarded;
                            }
                        }
                    }
                }
            }
        }

        if (progress != null) {
            progress.onStep("Non-essential subsetting minterms discarded");
            iterator = implicants.iterator();
            while (iterator.hasNext()) {
                implicant = (Implicant) iterator.next();
                if (implicant.state == ImplicantState.discarded)
                    progress.onStep(implicant.toString());
            }
        }

        // mark essentials individually covering at least 1 minterm
        IntBitSet markedEssentials = new IntBitSet();
        // Shares the markedEssentials object, so each later sort ranks candidates by what is still
        // uncovered at that moment.
        CoverageComparator comparator = new CoverageComparator(this, markedEssentials);

        // Marks an implicant essential when some minterm outside dontCare belongs to it and to no
        // other implicant in the list, whatever its state. For "0-" {0,1} and "-1" {1,3}, minterm
        // 0 makes "0-" essential and minterm 3 makes "-1" essential.
        for (int scan = 0; scan < implicants.size(); scan++) {
            IntBitSet mintermCopy = new IntBitSet(((Implicant) implicants.get(scan)).minterms);
            mintermCopy.andNot(dontCare);

            for (int subordinate = 0; subordinate < implicants.size(); subordinate++) {
                if (scan != subordinate)
                    mintermCopy.andNot(((Implicant) implicants.get(subordinate)).minterms);
            }

            if (mintermCopy.cardinality() > 0) {
                ((Implicant) implicants.get(scan)).state = ImplicantState.essential;
                markedEssentials.or(((Implicant) implicants.get(scan)).minterms);
            }
        }

        if (progress != null) {
            progress.onStep("Essentials marked");
            iterator = implicants.iterator();
            while (iterator.hasNext()) {
                implicant = (Implicant) iterator.next();
                if (implicant.state == ImplicantState.essential)
                    progress.onStep(implicant.toString());
            }
        }

        iterator = implicants.iterator();
        while (iterator.hasNext()) {
            implicant = (Implicant) iterator.next();
            if (implicant.state == ImplicantState.nominal) {
                // nominal implicants are left for the greedy pass below
            }
        }

        // greedily add nominal implicants until every minterm is covered
        while (!markedEssentials.includesAll(onSet)) {
            // Each pass moves exactly one nominal implicant to essential or discarded. The loop
            // therefore ends once coverage is complete or no nominal implicant is left.
            ArrayList candidates = new ArrayList();
            // locate nominal term with maximum coverage
            for (Implicant implicant1 : (ArrayList<Implicant>) implicants) {
                if (implicant1.state == ImplicantState.nominal) {
                    candidates.add(implicant1);
                }
            }

            if (candidates.size() == 0)
                break;

            // Collections.sort is stable, so ties keep list order, fewer dashes first. Index 0
            // then holds the candidate with the most uncovered minterms.
            Collections.sort(candidates, comparator);

            implicant = (Implicant) candidates.get(0);
            int coveredBefore = markedEssentials.cardinality();
            markedEssentials.or(implicant.minterms);
            // A candidate that adds no new minterm is discarded rather than kept.
            if (markedEssentials.cardinality() != coveredBefore)
                implicant.state = ImplicantState.essential;
            else
                implicant.state = ImplicantState.discarded;
        }

        if (progress != null) {
            progress.onStep("Non-essential minterms added");

            iterator = implicants.iterator();
            while (iterator.hasNext()) {
                implicant = (Implicant) iterator.next();
                if (implicant.state == ImplicantState.essential) {
                    progress.onStep(implicant.toString());
                }
            }
        }

        // Each on-set minterm still outside markedEssentials becomes its own essential full-width
        // pattern, so minterm 2 with three variables adds "010". The inner sweep marks all of
        // them, so the outer loop makes one pass.
        while (!markedEssentials.includesAll(onSet)) {
            onSet.resetIterator();
            while (onSet.advance()) {
                int minterm = onSet.currentIndex();
                if (!markedEssentials.get(minterm)) {
                    Implicant added = new Implicant(this, toBinary(minterm), null, ImplicantState.essential);
                    implicants.add(added);
                    markedEssentials.set(minterm);
                }
            }
        }

        if (progress != null) {
            progress.onStep("missing minterms added");
            iterator = implicants.iterator();
            while (iterator.hasNext()) {
                implicant = (Implicant) iterator.next();
                if (implicant.state == ImplicantState.essential)
                    progress.onStep(implicant.toString());
            }
        }

        // A TermSet collapses equal patterns and iterates in no set order.
        TermSet solution = new TermSet();

        iterator = implicants.iterator();
        while (iterator.hasNext()) {
            implicant = (Implicant) iterator.next();
            if (implicant.state == ImplicantState.essential) {
                solution.addTerm(implicant.pattern);
            }
        }
        return solution;
    }

    /**
     * Writes the low varCount bits, most significant first: 6 with three variables becomes "110".
     */
    private String toBinary(int minterm) {
        String result = "";
        int value = minterm;

        for (int index = 0; index < varCount; index++) {
            if ((value & 1) == 1)
                result = "1" + result;
            else
                result = "0" + result;

            value = value >> 1;
        }

        return result;
    }

    /**
     * Merges two patterns whose dashes line up and whose fixed bits differ in exactly one place,
     * writing '-' there. "1-0" and "1-1" give "1--". "10" and "01" give null at the second
     * difference, and a dash facing a bit also gives null.
     */
    private String combine(String lhs, String rhs) {
        boolean dontCare = false;
        String result = "";

        for (int index = 0; index < varCount; index++) {
            if (lhs.charAt(index) == '-' && rhs.charAt(index) == '-') {
                result += '-';
            }
            else if (lhs.charAt(index) != '-' && rhs.charAt(index) != '-' && lhs.charAt(index) != rhs.charAt(index)) {
                if (dontCare)
                    return null;
                result += '-';
                dontCare = true;
            }
            else if (lhs.charAt(index) == rhs.charAt(index))  {
                result += lhs.charAt(index);
            }
            else
                return null;
        }

        return result;
    }

    /**
     * Files each number's binary pattern in the row for its count of '1's; 5 with three variables
     * is "101" in row 2.
     */
    private void groupByOnes(SlotTable table, IntBitSet minterms) {
        String term;

        minterms.resetIterator();
        while (minterms.advance()) {
            int index = minterms.currentIndex();
            term = toBinary(index);
            int box = countChar(term, '1');
            table.rowAt(box).addTerm(term);
        }
    }

    private void loadMinterms(Collection minterms) {
        onSet.addAll(minterms);

        variables = new String[varCount];

        for (int index = 0; index < varCount; index++) {
            variables[index] = String.valueOf(66);
        }
    }

    /**
     * Builds every pattern reachable by repeated merging. Source patterns are never removed, so
     * slots ends up holding all levels, for example "00", "01" and "0-", and solve sorts them out.
     */
    private SlotTable computePrimes() {
        SlotTable slots = new SlotTable();

        groupByOnes(slots, onSet);
        groupByOnes(slots, dontCare);

        // Fewer than two rows leaves no neighbouring pair to merge.
        if (slots.size() < 2)
            return slots;

        int count;
        int total = countTerms(slots);
        SlotTable next = new SlotTable();

        // merge neighbouring groups until the number of terms stops changing
        do {
            count = total;
            TermSet refactor = new TermSet();
            TermSet inputs = new TermSet();

            next.clear();
            // Each pass compares every row with the row just below it, from the top down. New
            // merges wait in refactor and join slots only after the sweep, so a pass compares only
            // patterns present at its start.
            for (int leftISN = slots.size() - 1; leftISN > 0; leftISN--) {
                int rightISN = leftISN - 1;
                inputs.clear();
                if (leftISN - rightISN == 1) {
                    Iterator lefts = slots.rowAt(leftISN).iterator();
                    while (lefts.hasNext()) {
                        String left = (String) lefts.next();
                        Iterator rights = slots.rowAt(rightISN).iterator();
                        boolean success = false;
                        while (rights.hasNext()) {
                            String right = (String) rights.next();
                            String merged;

                            merged = combine(left, right);
                            if (merged != null) {
                                next.rowAt(countChar(merged, '1')).addTerm(merged);
                                refactor.addTerm(merged);
                                inputs.addTerm(left);
                                inputs.addTerm(right);
                                success = true;
                            }
                        }

                        if (!success) {
                            next.rowAt(leftISN).addTerm(left);
                        }
                    }
                }
            }

            // Each merge is filed by its own '1' count, so "0-" lands in row 0 next to "00".
            Iterator iterator = refactor.iterator();
            while (iterator.hasNext()) {
                String term = (String) iterator.next();
                int selectedISN = countChar(term, '1');
                slots.rowAt(selectedISN).addTerm(term);
            }
        } while ((total = countTerms(slots)) != count);
        return slots;
    }

    IntBitSet toMinterms(String pattern) {
        return expandMinterms(pattern, 0);
    }

    /**
     * Recursively expands a pattern from index to the end into the minterm numbers it covers.
     * "1-0" gives {4,6}: '0' yields {0}, '-' adds bit 1 to give {0,2}, and '1' sets bit 2. 'x'
     * counts as '-', any other non-'1' character counts as '0', and an empty pattern gives an
     * empty set.
     */
    public IntBitSet expandMinterms(String pattern, int index) {
        IntBitSet result;

        if (index >= pattern.length())
            result = new IntBitSet();
        else if (index == pattern.length() - 1) {
            if (pattern.charAt(index) == '1') {
                result = new IntBitSet(new int[] {1});
            }
            else if (pattern.charAt(index) == '-' || pattern.charAt(index) == 'x') {
                result = new IntBitSet(0, 1);
            }
            else {
                result = new IntBitSet(new int[] {0});
            }
        }
        else {
            IntBitSet pre = expandMinterms(pattern, index + 1);
            // The bit position counts from the pattern's right end, so the last character is bit
            // 0.
            int logicOffset = pattern.length() - index - 1;

            result = new IntBitSet();

            if (pattern.charAt(index) == '1') {
                pre.resetIterator();
                while (pre.advance()) {
                    int cursor = pre.currentIndex();
                    result.set(cursor | (1 << logicOffset));
                }
            }
            else if (pattern.charAt(index) == '-' || pattern.charAt(index) == 'x') {
                pre.resetIterator();
                while (pre.advance()) {
                    int cursor = pre.currentIndex();
                    result.set(cursor | (1 << logicOffset));
                    result.set(cursor);
                }
            }
            else {
                result.or(pre);
            }
        }

        return result;
    }

    public TermSet minimize(ProgressListener progress) {
        TermSet newminterms;
        SlotTable primesTable;

        primesTable = computePrimes();
        newminterms = solve(primesTable, progress);

        return newminterms;
    }

    public boolean isFalse() {
        return onSet.cardinality() == 0;
    }

    /**
     * True when on-set plus don't-care counts reach every row of the table, for example 4 with two
     * variables.
     */
    public boolean isTrue() {
        return (onSet.cardinality() + dontCare.cardinality()) == (1 << varCount);
    }
}
