/*
 * Holds one candidate term for QuineMcCluskey. Its pattern is a string of bits and dashes,
 * minterms holds the numbers the pattern covers, and state is rewritten by solve as it discards
 * and selects terms.
 */
package com.c.a.expr;

class Implicant {
    public String pattern;
    public IntBitSet minterms;
    public ImplicantState state;
    final QuineMcCluskey owner;

    public Implicant(QuineMcCluskey owner, String pattern, IntBitSet mintermNumbers, ImplicantState state) {
        this.owner = owner;
        this.pattern = pattern;
        this.minterms = mintermNumbers;
        this.state = state;
    }

    @Override
    public String toString() {
        String result = "";
        result += pattern;

        if (minterms != null) {
            minterms.resetIterator();
            while (minterms.advance()) {
                int group = minterms.currentIndex();
                result += " " + group;
            }
        }
        else {
            // minterms is null for the full-width patterns solve adds one minterm at a time.
            result += " null";
        }

        result += " " + state.toString();

        return result;
    }
}
