/*
 * Holds a table from ASCII key characters to display symbols and encodes text back into those
 * keys: encode looks each character up in the reverse table, which getReverseTable builds from
 * symbolTable on first use, and writes Greek letters as a backtick plus a Latin letter.
 */
package com.book.core;

import java.util.Hashtable;

public class SymbolCodec {

    /**
     * Filled during class initialization; buildSymbolTable assigns this field itself and also
     * returns it.
     */
    public static Hashtable symbolTable = buildSymbolTable();

    private static Hashtable reverseTable = null;

    // Replaces known symbols by "$" and their key, and Greek letters by "`" and the matching Latin letter.
    public static String encode(String expr) {
        // Lookups use single-character strings, so only one-character symbols can match.
        Hashtable reverse = getReverseTable();
        StringBuffer encoded = new StringBuffer();
        for (int i = 0; i < expr.length(); i++) {
            String substr = expr.substring(i, i + 1);
            char c = expr.charAt(i);
            if (reverse.containsKey(substr)) {
                encoded.append("$");
                encoded.append(reverse.get(substr));
            } else if ('\u03b1' <= c && c <= '\u03c9') {
                encoded.append("`");
                encoded.append((char)(c - '\u03b1' + 'a'));
            } else if ('\u0391' <= c && c <= '\u03a9') {
                encoded.append("`");
                encoded.append((char)(c - '\u0391' + 'A'));
            } else {
                // Other characters pass through unchanged, so a key character such as '*' stays
                // '*'.
                encoded.append(substr);
            }
        }
        return encoded.toString();
    }

    static Hashtable buildSymbolTable() {
        symbolTable = new Hashtable();
        symbolTable.put('*', "×");
        symbolTable.put('+', "±");
        symbolTable.put('-', "→");
        symbolTable.put('.', "°");
        symbolTable.put('/', "÷");
        symbolTable.put('0', "Ø");
        symbolTable.put('<', "<");
        symbolTable.put('>', ">");
        symbolTable.put('^', "∩");
        symbolTable.put('a', "∧");
        symbolTable.put('|', "¦");
        symbolTable.put('c', "‖");
        symbolTable.put('C', "⌈");
        symbolTable.put('d', "ɗ");
        symbolTable.put('D', "∂");
        symbolTable.put('e', "℮");
        symbolTable.put('F', "⌊");
        symbolTable.put('G', "≥");
        symbolTable.put('I', "ɨ");
        symbolTable.put('i', "∫");
        symbolTable.put('L', "≤");
        symbolTable.put('l', "<");
        symbolTable.put('m', "⋅");
        symbolTable.put('M', "\\");
        symbolTable.put('n', "∈");
        symbolTable.put('N', "≠");
        symbolTable.put('o', "∨");
        symbolTable.put('p', "π");
        symbolTable.put('P', "∏");
        symbolTable.put('s', "√");
        symbolTable.put('S', "∑");
        symbolTable.put('t', "ʈ");
        symbolTable.put('u', "∪");
        symbolTable.put('v', "∙");
        symbolTable.put('x', "⊕");
        symbolTable.put('{', "«");
        symbolTable.put('!', "ɪ");
        symbolTable.put('}', "»");
        symbolTable.put('~', "¬");
        return symbolTable;
    }

    public static Hashtable getReverseTable() {
        // Built once and cached, so entries added to symbolTable later are not reflected. A symbol
        // stored under two keys, such as "<", keeps whichever key the key set yields last.
        if (reverseTable == null) {
            reverseTable = new Hashtable();
            for (Object key : symbolTable.keySet()) {
                reverseTable.put(symbolTable.get(key), key);
            }
        }
        return reverseTable;
    }
}
