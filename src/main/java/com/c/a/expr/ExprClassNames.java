/*
 * Holds a fixed table of operator class names in the public static operatorNames, filled once when
 * the class initializes. Every reader therefore shares the same array. reset ignores its argument
 * and only clears the private instance reference.
 */
package com.c.a.expr;

public class ExprClassNames {
    public static String[] operatorNames;
    private static ExprClassNames instance;

    public static void reset(Object source) {
        instance = null;
    }

    static {
        // Thirty names in this order; an entry's position is its array index, so inserting one
        // shifts every later index.
        operatorNames = new String[]{"ExprAdd",
                "ExprSubtract",
                "ExprMul",
                "ExprDivFrac",
                "ExprMod",
                "ExprNegate",
                "ExprExp",
                "ExprAbs",
                "ExprEquation",
                "ExprPlusOrMinusBinop",
                "ExprPlusOrMinusUnop",
                "ExprImaginary",
                "ExprAnd",
                "ExprOr",
                "ExprExor",
                "ExprNot",
                "ExprLog",
                "ExprIntegral",
                "ExprDefiniteIntegral",
                "ExprDerivative",
                "ExprPartialDerivative",
                "ExprCatenate",
                "ExprRelop",
                "ExprSetIntersection",
                "ExprSetUnion",
                "ExprLn",
                "ExprSummation",
                "ExprProduct",
                "ExprTupleTransducer",
                "ExprSetSubtract"};
    }
}
