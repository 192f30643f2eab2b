/*
 * Tree pass that finds the range predicates in a rule condition. It builds each RangeExpr's
 * constraint. The lower pattern variable of the single any-predicate becomes subjectVar, and that
 * of the single wildcard predicate becomes wildcardVar. Failures do not stop the walk; they are
 * stored in error.
 */
package com.c.a.expr;

class RuleCollector implements TreeTransformer
{
    Exception error;
    public PatternVariable subjectVar;
    public PatternVariable wildcardVar;
    private String stackTrace;
    
    @Override
    public Expr leave(final Expr expression) {
        if (expression instanceof RangeExpr) {
            try {
                final RangeExpr rangeExpr = (RangeExpr)expression;
                // Must run first, because the checks below read the Constraint field it sets.
                rangeExpr.buildConstraint();
                if (rangeExpr.Constraint instanceof AnyMatcher && rangeExpr.Lower instanceof PatternVariable) {
                    if (this.subjectVar != null) {
                        // A second predicate of the same kind throws here and is caught below, so
                        // the variable recorded first stays recorded.
                        throw new Exception("only one subject predicate allowed");
                    }
                    this.subjectVar = (PatternVariable)rangeExpr.Lower;
                }
                else if (rangeExpr.Constraint instanceof WildcardMatcher && rangeExpr.Lower instanceof PatternVariable) {
                    if (this.wildcardVar != null) {
                        throw new Exception("only one wildcard predicate allowed");
                    }
                    this.wildcardVar = (PatternVariable)rangeExpr.Lower;
                }
            }
            catch (Exception error) {
                // Only the last failure is kept. RuleSet reads error after the pass and turns it
                // into an exception.
                this.error = error;
                this.stackTrace = error.getStackTrace()[0].toString();
                error.printStackTrace(System.err);
            }
        }
        return expression;
    }
    
    /**
     * Must be called before each pass, because a single instance is shared through a static field
     * of RuleSet.
     */
    public void reset() {
        this.error = null;
        this.subjectVar = null;
        this.wildcardVar = null;
    }
    
    @Override
    public Expr enter(final Expr expression) {
        return expression;
    }
}
