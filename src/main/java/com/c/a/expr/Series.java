/*
 * Abstract expression shown as prefix, init, a bar, "variable ∈ body" and suffix. body supplies
 * the values for variable, and init is the template for each element. expandInto turns the series
 * into an explicit list when body is a container with a default, by substituting each operand into
 * a copy of init. The membership part and the generator call are built lazily on first need.
 * getValues passes the generator to a SeriesEvaluator so numeric values can be read without
 * expanding.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;
import java.util.HashSet;

public abstract class Series extends Expr implements ExprWalker, ExprContainer
{
    public Expr body;
    public Expr variable;
    /**
     * Fixed separator placed between the start and the membership part.
     */
    Expr separator = Series.factory.wrapper("|");
    Expr membership;
    Expr prefix;
    Expr suffix;
    protected Expr init;
    protected CompositeFunction generator;
    protected FunctionDefinition generatorCall;
    
    /**
     * Adds {@code template} with {@code placeholder} replaced by each operand of {@code values}
     * to {@code list}; returns {@code series} unchanged when {@code values} has no default.
     */
    public static ExprContainer expandInto(final ExprList list, final Expr template, final ExprContainer values, final Expr placeholder, final Series series) {
        ExprContainer result;
        if (values.hasDefault()) {
            for (int i = 0; i < values.getSize(); ++i) {
                // Each element starts from a fresh copy of the template, so earlier replacements
                // do not carry over. For template x^2, placeholder x and operands 1, 2, 3, the
                // list gets the expanded forms of 1^2, 2^2 and 3^2.
                list.add(template.copy().replaceSubtree(placeholder, values.getOperand(i)).expand());
            }
            result = list;
        }
        else {
            result = series;
        }
        return result;
    }
    
    protected void ensureMembership() {
        if (this.membership == null) {
            // Built on first use. layout, moveBy and toString all call this before they read
            // membership.
            this.membership = ExprFactory.initComposite(Series.factory.wrapper("∈"), this.variable, this.body, new AdditionNode());
        }
    }
    
    public CompositeFunction ensureGenerator() {
        if (this.generator == null) {
            // The generator is a call gen(v) on a copy of the variable. generatorCall defines
            // another copy of the variable as element 0 of that call. Both are made once and then
            // reused.
            final ArgumentList list = new ArgumentList(new Expr[] { this.variable.copy() });
            this.generator = Series.factory.compositeFunction(Series.factory.constant("gen"), list);
            final ElementRef elementRef = new ElementRef(0, this.generator);
            this.generatorCall = Series.factory.functionDefinition(this.variable.copy(), elementRef);
        }
        return this.generator;
    }
    
    public Expr getInit() {
        return this.init;
    }
    
    @Override
    public Expr child(final int n) {
        Expr child = this.body;
        // Index 0 is init, 1 is body, and every other index gives variable; setChild ignores
        // indices above 2.
        switch (n) {
            case 0: {
                child = this.init;
                break;
            }
            case 1: {
                child = this.body;
                break;
            }
            default: {
                child = this.variable;
                break;
            }
        }
        return child;
    }
    
    @Override
    public void moveBy(final int n, final int n2) {
        this.ensureMembership();
        this.shiftAll(n, n2, new Layoutable[] { this.prefix, this.getStart(), this.separator, this.suffix });
        // membership is shifted in a separate call, after ensureMembership has made sure it
        // exists.
        this.shiftAll(n, n2, new Layoutable[] { this.membership });
    }
    
    @Override
    public void setChild(final int n, final Expr init) {
        switch (n) {
            case 0: {
                this.init = init;
                break;
            }
            case 1: {
                this.body = init;
                break;
            }
            case 2: {
                this.variable = init;
                break;
            }
        }
    }
    
    @Override
    public void addListener(final ExprCallback exprCallback) {
        exprCallback.onAdded(this.body);
    }
    
    @Override
    public void addListenerWith(final ExprCallback exprCallback, final Object o) {
        // The generator must exist before generatorCall is handed to the callback.
        this.ensureGenerator();
        exprCallback.onEvent(this.generatorCall, o);
    }
    
    @Override
    public void draw(final Renderer renderer) {
        this.drawAll(renderer, new Layoutable[] { this.prefix, this.getStart(), this.separator, this.membership, this.suffix });
    }
    
    @Override
    public void layout(final Renderer renderer, final Position position) {
        this.ensureMembership();
        this.layoutRow(renderer, position, this.bounds, this.prefix, this.getStart(), this.separator, this.membership, this.suffix);
    }
    
    @Override
    public void collectInto(final HashSet set) {
        // A temporary set lets the bound variable be removed from init's names before body's names
        // are added, so the variable still counts when it appears in body.
        final HashSet collected = new HashSet();
        this.init.collectInto(collected);
        collected.remove(this.variable);
        this.body.collectInto(collected);
        set.addAll(collected);
    }
    
    @Override
    public Expr getOperand(final int n) {
        // Substitutes the nth operand of body for the variable in a copy of init. body must be an
        // ExprContainer or the cast fails.
        return this.init.copy().replaceSubtree(this.variable, ((ExprContainer)this.body).getOperand(n));
    }
    
    @Override
    public void removeListener(final ExprCallback exprCallback) {
        exprCallback.onRemoved(this.init);
    }
    
    @Override
    public Expr evaluate() {
        // Only an evaluated body that is a container is expanded, with the evaluated init as the
        // template; otherwise the series itself is returned.
        final Expr evaluate = this.body.evaluate();
        Expr expand;
        if (evaluate instanceof ExprContainer) {
            expand = expandInto(this.getSpec(), this.init.evaluate(), (ExprContainer)evaluate, this.variable, this).toExpr();
        }
        else {
            expand = this;
        }
        return expand;
    }
    
    @Override
    public Expr getOperandAt(final int n) {
        return this.getOperand(n);
    }
    
    protected Expr getStart() {
        return this.init;
    }
    
    @Override
    public boolean hasDefault() {
        return this.body instanceof ExprContainer && ((ExprContainer)this.body).hasDefault();
    }
    
    @Override
    public Expr expand() {
        // Unlike evaluate, this stores the expanded init and body back into the fields before
        // trying to expand.
        this.init = this.init.expand();
        this.body = this.body.expand();
        Expr expand;
        if (this.body instanceof ExprContainer) {
            expand = expandInto(this.getSpec(), this.init, (ExprContainer)this.body, this.variable, this).toExpr();
        }
        else {
            expand = this;
        }
        return expand;
    }
    
    public Expr expandOnce() {
        // Expands without the container check, so body must already be an ExprContainer.
        return expandInto(this.getSpec(), this.init, (ExprContainer)this.body, this.variable, this).toExpr();
    }
    
    @Override
    public boolean isActive() {
        return true;
    }
    
    @Override
    public Precedence precedence() {
        return Precedence.primary;
    }
    
    @Override
    public Expr wrap(final Expr expression) {
        Expr result;
        if (this.hasDefault()) {
            // With a default, the result is a one-element tuple holding the element count, for
            // example (3) for three operands.
            result = Series.factory.tuple(new Expr[] { Series.factory.makeConstant(this.getSize()) });
        }
        else {
            result = expression;
        }
        return result;
    }
    
    @Override
    public boolean contains(final Expr expression) {
        return ExprUtil.containsElement(this, expression);
    }
    
    public void setInit(final Expr init) {
        this.init = init;
    }
    
    @Override
    public int childCount() {
        return 3;
    }
    
    @Override
    public String toString() {
        this.ensureMembership();
        return String.valueOf(this.prefix.toString()) + this.getStart().toString() + this.separator.toString() + this.membership.toString() + this.suffix.toString();
    }
    
    @Override
    public boolean isValid() {
        boolean b;
        // A real init must be constant. Otherwise validity rests on body having a default and
        // being valid itself.
        if (this.getInit().isReal()) {
            b = this.getInit().isConstant();
        }
        else {
            b = (this.hasDefault() && ((ExprContainer)this.body).isValid());
        }
        return b;
    }
    
    @Override
    public ValueProvider getValues() {
        // Built first, because SeriesEvaluator reads the series' generator on every getLow.
        this.ensureGenerator();
        ValueProvider seriesEvaluator;
        if (this.getInit().isReal()) {
            seriesEvaluator = new SeriesEvaluator(this);
        }
        else {
            // Null when init is not real, so callers must allow for no numeric values.
            seriesEvaluator = null;
        }
        return seriesEvaluator;
    }
    
    @Override
    public ChildIterator getRange() {
        return new ChildIterator(this);
    }
    
    @Override
    public int getSize() {
        // Casts body, so calling this with a non-container body throws.
        return ((ExprContainer)this.body).getSize();
    }
    
    @Override
    public boolean isEmpty() {
        return true;
    }
}
