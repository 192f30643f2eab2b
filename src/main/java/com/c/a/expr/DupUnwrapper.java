/*
 * Tree pass that strips T_dup wrappers: as the traversal leaves each T_dup call, it replaces the
 * call by its single argument.
 */
package com.c.a.expr;

class DupUnwrapper implements TreeTransformer
{
    Expr dupPattern;
    
    DupUnwrapper() {
        // Built once and compared against the function part of each call the pass leaves.
        this.dupPattern = RuleSet.factory.subscriptedText("T", RuleSet.factory.constant("dup"), null);
    }
    
    @Override
    public Expr leave(final Expr expression) {
        if (expression instanceof CompositeFunction && ((CompositeFunction)expression).asFunction().matches(this.dupPattern)) {
            return ((CompositeFunction)expression).child(0);
        }
        return expression;
    }
    
    @Override
    public Expr enter(final Expr expression) {
        if (expression instanceof CompositeFunction) {
            // Returns null for calls and the node itself for anything else.
            return null;
        }
        return expression;
    }
}
