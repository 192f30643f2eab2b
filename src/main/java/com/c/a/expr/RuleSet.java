/*
 * Rewrite rule written as left → right with an optional condition body. The constructor normalizes
 * all three parts with shared static tree passes, takes the wildcard and subject variables,
 * compiles the condition, and checks that every call on the right side is a known manifest
 * function. applyTo matches the left side, tests the condition, instantiates the right side, and
 * evaluates manifest calls bottom-up through the rule table. All rules share the static passes, so
 * each pass is reset before use.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.cymero.expr.Substitution;
import com.book.core.Position;
import java.util.Hashtable;

public class RuleSet extends Expr
{
    public LayoutWrapper openLabel;
    public LayoutWrapper arrowLabel;
    public LayoutWrapper commaLabel;
    public Expr body;
    /**
     * Counters that applyTo updates: every call, each successful left-side match, and each match
     * whose condition held.
     */
    public int callCount;
    public int hitCount;
    public int evalCount;
    public PatternVariable wildcard;
    public Substitution substitution;
    /**
     * Set only when the condition compiles to a holder; applyTo then points its binding at the
     * matched expression.
     */
    public PatternVariable star;
    public PatternVariable subject;
    static VariableNormalizer normalizer;
    static RuleCollector collector;
    static ManifestChecker manifestChecker;
    static SubjectMatcher predicateChecker;
    static DuplicateChecker dupChecker;
    static DupUnwrapper dupUnwrapper;
    static Hashtable ruleTable;
    /**
     * Subject bounds that layout copies and draw swaps in.
     */
    private BoundingBox savedBounds;
    
    public RuleSet(final Expr left, final Expr right, final Expr body) {
        this.openLabel = RuleSet.factory.wrapper("\u0288");
        this.arrowLabel = RuleSet.factory.wrapper("→");
        this.commaLabel = RuleSet.factory.wrapper(",");
        try {
            // The same normalizer instance is applied to the left side, the right side and the
            // body in turn.
            final Expr normalizedLeft = left.transform(RuleSet.normalizer);
            final Expr normalizedRight = right.transform(RuleSet.normalizer);
            this.body = body.transform(RuleSet.normalizer);
            RuleSet.collector.reset();
            this.body = this.body.transform(RuleSet.collector);
            if (RuleSet.collector.error != null) {
                // The collector's exception becomes the cause of the new one, so its original
                // stack trace stays attached.
                throw new Exception(RuleSet.collector.error);
            }
            this.wildcard = RuleSet.collector.wildcardVar;
            RuleSet.predicateChecker.clear();
            normalizedLeft.transform(RuleSet.predicateChecker);
            if (RuleSet.predicateChecker.error != null) {
                throw new Exception(RuleSet.predicateChecker.error);
            }
            // The subject comes from scanning the left side, not from the collector's subjectVar.
            this.subject = RuleSet.predicateChecker.subject;
            this.substitution = new Substitution(normalizedLeft, normalizedRight);
            final ExpressionHolder compiled = this.substitution.compile(this.body, this.subject, true);
            // A null result leaves star unset, and applyTo then skips binding it.
            if (compiled != null) {
                this.star = RuleSet.factory.patternNamed("*");
                this.star.setBinding(compiled);
            }
            RuleSet.manifestChecker.reset();
            // Only the right side is checked, because it is what applyRules evaluates after
            // instantiation.
            normalizedRight.transform(RuleSet.manifestChecker);
            if (RuleSet.manifestChecker.error != null) {
                throw new Exception(RuleSet.manifestChecker.error);
            }
        }
        catch (Throwable t) {
            // rethrow lets any Throwable, checked or not, leave the constructor unchanged without
            // a throws clause. The throw keyword is only there for the compiler, since rethrow
            // never returns.
            throw rethrow(t);
        }
    }
    
    private static Hashtable buildRuleTable() {
        // Keys are the printed function part of a call, for example R_add. Each rule object is one
        // shared instance used by every lookup.
        final Hashtable<String, RuleFunction> hashtable = new Hashtable<String, RuleFunction>();
        hashtable.put("R_add", new AddRule());
        hashtable.put("R_sub", new SubRule());
        hashtable.put("R_mul", new MulRule());
        hashtable.put("R_div", new DivRule());
        hashtable.put("R_mod", new ModRule());
        hashtable.put("T_rf", new RefRule());
        hashtable.put("T_ro", new OperandRule());
        hashtable.put("T_no", new ValueRule());
        hashtable.put("T_lm", new LimitRule());
        hashtable.put("T_rl", new AssignRule());
        hashtable.put("T_ev", new EvalRule());
        hashtable.put("T_evi", new EvalIntRule());
        hashtable.put("T_dup", new CopyRule());
        hashtable.put("T_sc", new UnwrapRule());
        hashtable.put("T_0", new FirstArgRule());
        hashtable.put("T_1", new SecondArgRule());
        hashtable.put("T_rect", new RectRule());
        return hashtable;
    }
    
    /** Applies the manifest functions bottom-up to the children and then to the expression itself. */
    private Expr applyRules(Expr expression) {
        // Post-order: each child is rewritten first and stored back. For R_add(2, R_mul(3, 4)),
        // the R_mul call is reduced before R_add sees its arguments.
        for (int i = 0; i < expression.childCount(); ++i) {
            expression.child(i);
            expression.setChild(i, this.applyRules(expression.child(i)));
        }
        Expr applied;
        if (expression instanceof CompositeFunction) {
            final CompositeFunction compositeFunction = (CompositeFunction)expression;
            // Calls whose function name has no entry are kept as they are.
            final RuleFunction ruleFunction = (RuleFunction)RuleSet.ruleTable.get(compositeFunction.asFunction().toString());
            if (ruleFunction != null) {
                applied = ruleFunction.apply(compositeFunction);
            }
            else {
                applied = expression;
            }
        }
        else {
            applied = expression;
        }
        // Any Derivable result is replaced by its derive(), whether or not a rule fired.
        if (applied instanceof Derivable) {
            expression = ((Derivable)applied).derive();
        }
        else {
            expression = applied;
        }
        return expression;
    }
    
    @Override
    public Expr child(final int n) {
        Expr child = this.body;
        // Every index other than 0 and 1 maps to the body, matching setChild.
        switch (n) {
            case 0: {
                child = this.substitution.left;
                break;
            }
            case 1: {
                child = this.substitution.right;
                break;
            }
            default: {
                child = this.body;
                break;
            }
        }
        return child;
    }
    
    @Override
    public void setChild(final int n, final Expr left) {
        switch (n) {
            case 0: {
                this.substitution.left = left;
                break;
            }
            case 1: {
                this.substitution.right = left;
                break;
            }
            default: {
                this.body = left;
                break;
            }
        }
    }
    
    @Override
    public void draw(final Renderer renderer) {
        this.openLabel.draw(renderer);
        this.substitution.left.draw(renderer);
        this.arrowLabel.draw(renderer);
        this.substitution.right.draw(renderer);
        // With a constant body of 1, the condition is hidden; toString and childCount do the same.
        if (!this.hasConstantBody()) {
            this.commaLabel.draw(renderer);
            if (this.subject != null) {
                // Swaps bounds: the subject gets the saved box while the body is drawn, and the
                // box it had becomes the saved one for the next draw.
                final BoundingBox bounds = this.subject.bounds;
                this.subject.bounds = this.savedBounds;
                this.body.draw(renderer);
                this.savedBounds = bounds;
            }
            else {
                this.body.draw(renderer);
            }
        }
    }
    
    @Override
    public void layout(final Renderer renderer, final Position position) {
        this.bounds.left = position.line;
        this.bounds.baseline = position.column;
        this.openLabel.layout(renderer, position);
        final Position position2 = position;
        // Adds a further 2 to the cursor after the open label's own layout, before the left side.
        position2.line += 2;
        this.substitution.left.layout(renderer, position);
        this.arrowLabel.layout(renderer, position);
        this.substitution.right.layout(renderer, position);
        // Width so far runs from the start to the cursor after the right side. Above and below
        // take the tallest of the three parts.
        this.bounds.width = position.line - this.bounds.left;
        this.bounds.above = Math.max(Math.max(this.openLabel.bounds.above, this.substitution.left.bounds.above), this.substitution.right.bounds.above);
        this.bounds.below = Math.max(Math.max(this.openLabel.bounds.below, this.substitution.left.bounds.below), this.substitution.right.bounds.below);
        if (!this.hasConstantBody()) {
            this.commaLabel.layout(renderer, position);
            this.body.layout(renderer, position);
            if (this.subject != null) {
                // Keeps the subject's bounds from after body layout for draw to swap in.
                this.savedBounds = this.subject.bounds.copy();
            }
            // Recomputed so the width also covers the comma and the body.
            this.bounds.width = position.line - this.bounds.left;
            this.bounds.above = Math.max(this.bounds.above, this.body.bounds.above);
            this.bounds.below = Math.max(this.bounds.below, this.body.bounds.below);
        }
    }
    
    public Expr instantiate(final ExpressionHolder expressionHolder) {
        // Works on a copy so that the stored right side stays a reusable template.
        final Expr replaceInPlace = this.substitution.right.copy().replaceInPlace(expressionHolder);
        // The mask is cleared so that repeat counting starts fresh for each instantiation.
        RuleSet.dupChecker.reset();
        replaceInPlace.transform(RuleSet.dupChecker);
        return replaceInPlace;
    }
    
    public boolean hasConstantBody() {
        // Compares exactly with 1.0; any other number, 2 included, counts as a real condition.
        return this.body instanceof Numeric && ((Numeric)this.body).value == 1.0;
    }
    
    @Override
    public boolean matches(final Expr other) {
        boolean b = false;
        if (other instanceof RuleSet) {
            final RuleSet set = (RuleSet)other;
            // Two rules are equal only if all three parts match, the body included even when it is
            // hidden.
            if (this.substitution.left.matches(set.substitution.left) && this.substitution.right.matches(set.substitution.right) && this.body.matches(set.body)) {
                b = true;
            }
        }
        return b;
    }
    
    @Override
    public Precedence precedence() {
        return Precedence.primary;
    }
    
    /** Returns the rewritten expression when the rule matches and its condition holds, otherwise null. */
    public Expr applyTo(final Expr expression) {
        Expr derive = null;
        // The substitution is reused, so bindings left from the previous call are cleared before
        // matching.
        this.substitution.clearSlots();
        ++this.callCount;
        // Matching fills the substitution's slots, which the body test and instantiate then read.
        if (this.substitution.left.matches(expression)) {
            ++this.hitCount;
            if (this.star != null) {
                this.star.getBinding2().expression = expression;
            }
            // The body is tested only after the match, so it can depend on bound variables. A
            // non-constant or zero body yields null, although hitCount has already gone up.
            if (this.body.isConstant() && this.body.value() != 0.0) {
                ++this.evalCount;
                // Instantiates with an empty holder and evaluates the manifest calls. It then
                // derives the top result once more, in case the rewrite itself produced a
                // Derivable.
                derive = this.applyRules(this.instantiate(new ExpressionHolder(null)));
                if (derive instanceof Derivable) {
                    derive = ((Derivable)derive).derive();
                }
            }
        }
        return derive;
    }
    
    @Override
    public int childCount() {
        // Two children when the body is a hidden constant and three otherwise, so traversals skip
        // a condition of 1.
        return this.hasConstantBody() ? 2 : 3;
    }
    
    @Override
    public Expr copy() {
        RuleSet set = this;
        try {
            // Copies all three parts and builds a new rule through the factory. If that throws,
            // this same instance is returned.
            set = RuleSet.factory.ruleSet(this.substitution.left.copy(), this.substitution.right.copy(), this.body.copy());
        }
        catch (Exception e) {
        }
        return set;
    }
    
    @Override
    public String toString() {
        String s;
        // A rule with body 1 prints as the open symbol, the left side, the arrow and the right
        // side; any other body is appended after a comma.
        if (this.hasConstantBody()) {
            s = "\u0288" + this.substitution.left.toString() + "→" + this.substitution.right.toString();
        }
        else {
            s = "\u0288" + this.substitution.left.toString() + "→" + this.substitution.right.toString() + "," + this.body.toString();
        }
        return s;
    }

    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
    
    static {
        // Static initialization creates the shared passes and the rule table before any
        // constructor uses them.
        RuleSet.normalizer = new VariableNormalizer();
        RuleSet.collector = new RuleCollector();
        RuleSet.manifestChecker = new ManifestChecker();
        RuleSet.predicateChecker = new SubjectMatcher();
        RuleSet.dupChecker = new DuplicateChecker();
        RuleSet.dupUnwrapper = new DupUnwrapper();
        RuleSet.ruleTable = buildRuleTable();
    }
}
