/*
 * Remembers each pattern variable kind as one bit of usedMask when the pass leaves it; the first
 * occurrence only sets the bit. The mask persists across calls, so reset must run before each
 * tree, as RuleSet.instantiate does.
 */
package com.c.a.expr;

/** Wraps every repeated occurrence of a pattern variable in a T_dup call. */
class DuplicateChecker implements TreeTransformer
{
    int usedMask;
    
    @Override
    public Expr leave(Expr expression) {
        if (expression instanceof PatternVariable) {
            // Java masks the shift count to five bits, so kind 3 sets bit 8 while kind 35 would
            // reuse that same bit. Only kinds 0 to 31 get bits of their own.
            final int n = 1 << ((PatternVariable)expression).kind;
            if ((this.usedMask & n) != 0x0) {
                final ArgumentList list = RuleSet.factory.argumentList(new Expr[] { expression });
                expression = RuleSet.factory.compositeFunction(RuleSet.factory.subscriptedText("T", RuleSet.factory.constant("dup"), null), list);
            }
            else {
                this.usedMask |= n;
            }
        }
        return expression;
    }
    
    public void reset() {
        this.usedMask = 0;
    }
    
    @Override
    public Expr enter(final Expr expression) {
        if (expression instanceof CompositeFunction) {
            return null;
        }
        return expression;
    }
}
