/*
 * Tests whether a function definition is accepted, and processes definitions.
 */
package com.c.a.expr;

public abstract interface ExprFilter {
    public abstract boolean accepts(FunctionDefinition definition);

    public abstract void process(FunctionDefinition definition);
}
