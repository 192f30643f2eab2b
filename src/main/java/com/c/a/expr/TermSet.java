/*
 * A HashSet of pattern strings. add routes through addTerm with a String cast, so adding a
 * non-String throws ClassCastException. toString prints {a,b} in the set's iteration order.
 */
package com.c.a.expr;

import java.util.HashSet;

class TermSet extends HashSet {
    public TermSet() {
        super();
    }

    /**
     * Calls super.add rather than add, since add delegates back here and would recurse without
     * end.
     */
    public boolean addTerm(String o) {
        return super.add (o);
    }

    @Override
    public boolean add(Object o) {
        return addTerm((String) o);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("{");
        String separator;

        separator = "";
        for (String item : (Iterable<String>) this) {
            result.append(separator);
            separator = ",";
            result.append(item);
        }

        result.append("}");

        return result.toString();
    }
}
