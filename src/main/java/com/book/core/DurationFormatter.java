/*
 * Turns a nanosecond count into a short readable duration: format picks the largest unit among ns,
 * μs, ms and s that keeps the whole part nonzero and splits the count into whole units and a
 * remainder, then formatParts prints the whole part with a truncated fraction.
 */
package com.book.core;

public class DurationFormatter {

    public static String format(long nanos) {
        if (nanos < 1000) {
            return formatParts(nanos, 0, 1, "ns");
        } else if (nanos < 1000000) {
            long micros = nanos / 1000;
            long nanos_remainder = nanos % 1000;
            return formatParts(micros, nanos_remainder, 3, " μs");
        } else if (nanos < 1000000000) {
            long millis = nanos / 1000000;
            long nanos_remainder = nanos % 1000000;
            return formatParts(millis, nanos_remainder, 6, "ms");
        } else {
            long seconds = nanos / 1000000000;
            long nanos_remainder = nanos % 1000000000;
            return formatParts(seconds, nanos_remainder, 9, "s");
        }
    }
    
    // Shows about three significant digits: one-digit units get two fraction digits, two-digit units one.
    private static String formatParts(long unit, long remainder, int remainderDigits, String units) {
        String str = "" + unit;
        if (str.length() == 1) { 
            String fractionStr = remainder + "";
            while (fractionStr.length() < remainderDigits) fractionStr = "0" + fractionStr;
            if (fractionStr.length() > 2) {
                str += "." + fractionStr.substring(0, 2);
            } else {
                str += "." + fractionStr;
            }
        } else if (str.length() == 2) {  
            String fractionStr = remainder + "";
            while (fractionStr.length() < remainderDigits) fractionStr = "0" + fractionStr;
            if (fractionStr.length() > 1) {
                str += "." + fractionStr.substring(0, 1);
            } else {
                str += "." + fractionStr;
            }
        } 
        // Three-digit values get no fraction, e.g. 123,456,789 ns prints 123ms; fraction digits
        // are cut, not rounded, so 1,999,999 ns prints 1.99ms.
        return str + units; 
    }
}
