/*
 * Tree pass that records an error for each function call whose printed function part has no entry
 * in RuleSet's rule table. RuleSet runs it over a rule's right side and rejects the rule when
 * error is set.
 */
package com.c.a.expr;

class ManifestChecker implements TreeTransformer
{
    /**
     * Holds only the last message; reset clears it before each check.
     */
    public String error;
    
    @Override
    public Expr leave(final Expr expression) {
        if (expression instanceof CompositeFunction) {
            final CompositeFunction compositeFunction = (CompositeFunction)expression;
            final RuleFunction ruleFunction = (RuleFunction)RuleSet.ruleTable.get(compositeFunction.asFunction().toString());
            if (ruleFunction == null) {
                this.error = "invalid manifest function " + compositeFunction.toString();
            }
        }
        return expression;
    }
    
    public void reset() {
        this.error = null;
    }
    
    @Override
    public Expr enter(final Expr expression) {
        return expression;
    }
}
