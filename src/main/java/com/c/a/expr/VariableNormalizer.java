/*
 * Turns qualifying one-character Constants into named patterns, and sends the arguments of a
 * RangeExpr's CompositeFunction upper bound through this same transformer. enter returns nodes
 * unchanged.
 */
package com.c.a.expr;

public class VariableNormalizer implements TreeTransformer {
    @Override
    public Expr leave(Expr node) {
        if (node instanceof Constant) {
            // The test below accepts any single character that toLowerCase leaves as is, not only
            // letters.
            String name = node.toString();
            // single lower-case letters become symbols
            if (name.length() == 1 && name.toLowerCase().equals(name)) {
                node = Expr.factory.patternNamed(name);
            }
        } else if (node instanceof RangeExpr) {
            RangeExpr range = (RangeExpr) node;
            if (range.Upper instanceof CompositeFunction) {
                CompositeFunction res = (CompositeFunction) range.Upper;
                res.args.transform(this);
            }
        }
        return node;
    }

    @Override
    public Expr enter(Expr expr) {
        return expr;
    }
}
