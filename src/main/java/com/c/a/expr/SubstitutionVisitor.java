/*
 * Replaces argument placeholders with actual arguments. leave swaps an ExprFilter for a copy of
 * the substituter child whose index comes from the ElementRef on its owning FunctionDefinition's
 * right side, where detector finds that owner. enter hands each ExprWalker to traverse, which
 * attaches this visitor as a listener. onEvent records each FunctionDefinition once in the
 * ModelRegistry given as context, and onAdded/onRemoved run this transformer over the affected
 * child.
 */
package com.c.a.expr;

import com.cymero.expr.ModelRegistry;
import com.cymero.expr.SymbolScopeStack;

class SubstitutionVisitor implements ExprCallback, TreeTransformer {
    private SymbolScopeStack detector;
    private ArgumentList substituter;

    public SubstitutionVisitor(SymbolScopeStack detector, ArgumentList substituter) {
        this.detector = detector;
        this.substituter = substituter;
    }

    @Override
    public Expr leave(Expr node) {
        if (node instanceof ExprFilter) {
            ExprFilter filter = (ExprFilter) node;
            FunctionDefinition owner = detector.findByNode(filter);
            if (owner != null) {
                if (owner.right instanceof SizedNode) {
                    ElementRef ref = (ElementRef) owner.right;
                    int index = ref.index;
                    Expr substitute = substituter.child(index);
                    // A fresh copy per site keeps one argument node from being placed at several
                    // spots in the tree.
                    node = substitute.copy();
                }
            }
        }
        return node;
    }

    @Override
    public Expr enter(Expr node) {
        if (node instanceof ExprWalker) {
            ExprWalker walker = (ExprWalker) node;
            traverse(walker);
        }
        return node;
    }

    /**
     * containsEntry guards putEntry, so repeated events for one source register it only once.
     */
    @Override
    public void onEvent(FunctionDefinition source, Object context) {
        ModelRegistry model = (ModelRegistry) context;
        if (!model.containsEntry(source)) {
            model.putEntry(source);
        }
    }

    @Override
    public void onAdded(Expr child) {
        child.transform(this);
    }

    @Override
    public void onRemoved(Expr child) {
        child.transform(this);
    }

    public void traverse(ExprWalker walker) {
        walker.addListener(this);

        // The fresh model is pushed onto detector and popped after the listener is removed,
        // leaving the scope stack at its earlier depth.
        if (walker.isActive()) {
            ModelRegistry model = new ModelRegistry();
            walker.addListenerWith(this, model);
            detector.push(model);
            walker.removeListener(this);
            detector.pop();
        }
    }
}
