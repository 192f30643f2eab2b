/*
 * Gathers names into a caller-supplied set during a transform. leave records a constant's text, a
 * definition's parameter-list label if it has one, or a composite function's label. Each node is
 * returned unchanged.
 */
package com.c.a.expr;

import java.util.HashSet;

class SymbolCollector implements TreeTransformer {

    /**
     * This is the caller's own set, so names land in it directly and duplicates are kept once.
     */
    private final HashSet seen;

    SymbolCollector(HashSet symbol_list)
    {
        seen = symbol_list;
    }

    @Override
    public Expr leave(Expr expr)
    {
        if (expr instanceof Constant)
            seen.add(expr.toString());
        else if (expr instanceof FunctionDefinition)
        {
            // does top-level parameter list exist?
            if (((FunctionDefinition) expr).hasParamList())
                seen.add(((FunctionDefinition) expr).getParamList().functionLabel());
        }
        else if (expr instanceof CompositeFunction)
            seen.add(((CompositeFunction) expr).functionLabel());
        return expr;
    }

    @Override
    public Expr enter(Expr line_expression)
    {
        return line_expression;
    }
}
