/*
 * Wraps one inner expression and forwards most operations to it, storing the result back into
 * inner and returning the wrapper itself. The node a caller holds therefore stays in place while
 * its content is rewritten. solve chooses between Boolean minimization, for an atomic inner, and
 * general simplification. layout and draw add nothing of their own. Arguments that are themselves
 * wrappers are unwrapped before removal, matching or reciprocal, so inner always sees bare
 * expressions.
 */
package com.c.a.expr;

import java.util.ArrayList;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class FormulaWrapper extends Expr implements Solvable {
/**
 * FormulaWrapper.java
 *
 * Capable of being simplified.
 */

public Expr inner;

    @Override
    public Expr solve() throws ExprException {
        
        // An atomic inner is minimized as a boolean function. It is bound as d = inner, turned
        // into truth-table rows, reduced by Quine–McCluskey over f.childCount() inputs and rebuilt
        // over f's parameters. validate runs before the head (left) is read and cast.
        if( inner.isAtomic() ) {
            FunctionDefinition eq = factory.functionDefinition(factory.constant("d"), inner);
            
            eq.validate();
            
            CompositeFunction f = (CompositeFunction) eq.left;
            
            
            ExpressionBuilder eb = new ExpressionBuilder();
            
            // The rows come from the bound definition, so the minimizer's input count is taken
            // from the head's childCount() to match them.
            ArrayList table = eb.truthTableRows(eq);
            
            QuineMcCluskey qm = new QuineMcCluskey(f.childCount(), table);
            // No progress listener is passed; the minimized terms are rebuilt into an expression
            // whose variables are f.args.args.
            inner = eb.buildExpression(qm, qm.minimize( (ProgressListener)null ), f.args.args);
            
        }
        else
            inner = Simplifier.simplify(inner);
        
        return this;
    }
        
    @Override
    public double value() { return inner.value(); }
    /**
     * Any index yields inner, and setChild likewise ignores its index; with childCount 1, only
     * index 0 is expected.
     */
    @Override
    public Expr child(int index) { return inner; }

    
    @Override
    protected Expr resolve(Expr a, ExprEntry entry) {
        inner = inner.resolve(a, entry);
        return this;
    }

    
    @Override
    public Expr replaceRef(ExpressionHolder dt) {
    	inner = inner.replaceRef(dt);
    	return this;
    }

    
    @Override
    public Expr withSign(boolean val) {
        inner = inner.withSign(true);
        return this;
    }

    
    @Override
    public void setChild(int index, Expr a) { this.inner = a; }

    
	@Override
	public void draw(Renderer r) {
		inner.draw(r);
	}
	

	@Override
	public void layout(Renderer r, Position pos) {
		bounds.left = pos.line;
		bounds.baseline = pos.column;

		inner.layout(r, pos);
		
		// The wrapper's box is exactly inner's box, with left and baseline taken from pos at
		// entry.
		bounds.width = inner.bounds.width;
		bounds.above = inner.bounds.above;
		bounds.below = inner.bounds.below;
	}

  
    @Override
    public Expr replaceNode(ExpressionHolder dt) {
        inner = inner.replaceNode(dt);
        return this;
    }
    
    @Override
    public Expr evaluate() {
        inner = inner.evaluate();
        return this;
    }

    @Override
    public Expr removeFrom(Expr a) {
        // A wrapper argument is unwrapped so inner compares against the bare expression.
        if( a instanceof FormulaWrapper )
            a = ((FormulaWrapper)a).inner;
        
        inner = inner.removeFrom(a);
        
        return this;
    }

    
    @Override
    public boolean matches(Expr a) {
        if( !(a instanceof FormulaWrapper ) ) return false;
        
        return inner.matches( ((FormulaWrapper)a).inner );
    }

    
    @Override
    public Expr reciprocalOf(Expr a) {
        if( a instanceof FormulaWrapper )
            a = ((FormulaWrapper)a).inner;
        
        // Identity, not matches, decides this case: only the very same node is inverted, anything
        // else goes to reciprocalOf.
        if( inner == a )
            inner = inner.inverted();
        else
            inner = inner.reciprocalOf(a);
        
        return this;
    }

    
    @Override
    public Precedence precedence() { return Precedence.formula; }

    
    @Override
    public Expr solveRight(Expr a) {
        
        inner = Rewrites.applyInverseUntilStable(inner, a);
        
        return this;
    }

    
    @Override
    public Expr solveLeft(Expr a) {
        
        inner = Rewrites.applyUntilStable(inner, a);
        return this;
    }

    
    @Override
    public Expr solveFor(Expr a) {
        inner = Rewrites.parenthesize(inner, a);
        return this;
    }

    
    @Override
    public int childCount() { return 1; }
    @Override
    public Expr copy() { return factory.formulaWrapper(inner.copy()); }

    
    @Override
    public String toString() {
        return inner.toString();
    }
}
