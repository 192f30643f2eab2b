/*
 * Base for operators that run an index from a lower bound to an inclusive upper bound by a step,
 * folding a term's values. Subclasses supply the name, the accumulator and an optional label. The
 * index variable and the lower bound are kept in bounds2 (left side index, right side lower),
 * which setIndexBounds must set before any getter, evaluation or layout is used. During evaluation
 * the index is bound through a helper CompositeFunction, built lazily, whose params are swapped
 * for each step. Children 0 to 4 are the lower bound, the upper bound, the term, the index and the
 * step.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;
import java.util.HashSet;

public abstract class IterativeOperator extends Expr implements ExprWalker {
	public Variable variable;
	public Expr upperBound, term;
	public CompositeFunction function;
	/**
	 * Left side is the index variable and right side is the lower bound; it stays null until
	 * setIndexBounds is called.
	 */
	private Equation bounds2;
	public Expr step;
	/**
	 * Drawn between the upper bound and the step, and only when the step is not 1.
	 */
	public LayoutWrapper separator = factory.wrapper(",");
	/**
	 * Definition from the index variable to an ElementRef on the helper; built together with
	 * function in prepareDerivative.
	 */
	protected FunctionDefinition expression;

	@Override
	public int childCount() { return 5; }
	protected abstract String operatorName();
  public Expr getTerm() { return term; }
  public Expr getLower() { return bounds2.right; }
  public Expr getUpper() { return upperBound; }
  public Expr getStep() { return step; }
  public Expr getIndexVariable() { return bounds2.left; }
  public void setLower(Expr e) { bounds2.right = e; }

  public FunctionDefinition getDerivativeContext() {
  	prepareDerivative();
  	return expression;
  }

  public CompositeFunction prepareDerivative() {
  	// Built only once; later calls reuse the same helper and definition. The helper's argExprs
  	// start as a copy of the index variable.
  	if (function == null) {
  		Expr[] args = { getIndexVariable().copy() };
  		ArgumentList a = new ArgumentList(args);
  		CompositeFunction fn = factory.compositeFunction(factory.constant("gen"), a);
  		function = fn;
  		ElementRef ref = new ElementRef(0, fn);
  		expression = factory.functionDefinition(getIndexVariable().copy(), ref);
  		fn.argExprs = new Expr[]{getIndexVariable().copy()};
  	}
  	return function;
  }

  @Override
  public void addListener(ExprCallback listener) {
    // Adding a listener reports the lower bound, upper bound and step, while removing one reports
    // only the term.
    listener.onAdded(getLower());
    listener.onAdded(getUpper());
    listener.onAdded(getStep());
  }
  
  @Override
  public void addListenerWith(ExprCallback listener, Object tag) {
  	prepareDerivative();
    listener.onEvent(expression, tag);
  }
  
  @Override
  public void removeListener(ExprCallback listener) {
    listener.onRemoved(getTerm());
  }
  
	@Override
	public double value() {
		double val = 0.0;
		// A zero step skips evaluation entirely and the result is 0.0.
		if (!step.equalsValue(0.0)) {
			prepareDerivative();
			if (evalMode != EvalMode.symbolic) {
				double lower = getLower().value();
				double upper = getUpper().value();
				double inc = getStep().value();
				double v = lower;
				double[] args = new double[1];
				SeriesAccumulator accumulator = newAccumulator();
				// The upper bound is inclusive: lower 1, upper 3, step 1 evaluates at 1, 2 and 3.
				// v is a double sum, so a fractional step can land just past the end. If lower
				// exceeds upper, or the step is negative, the accumulator's initial value is returned.
				while (inc > 0 && v <= upper) {
					args[0] = v;
					// evaluateWith puts [v] into the helper's params while the term is computed
					// and then restores the earlier array, so nested evaluations keep their own
					// arguments.
					accumulator.accept(function.evaluateWith(args, term));
					v += inc;
				}
				val = accumulator.value;
			}
			else {
				// symbolic mode: the term times the number of steps.
				double inc = getStep().value();
				// For lower 1, upper 9 and step 2 this is ((9-1)/2+1) = 5 times the term's value.
				val = ((getUpper().value()-getLower().value()) / inc + 1) * term.value();
			}
		}
		return val;
	}
	
	/**
	 * Each subclass chooses the fold and its starting value.
	 */
	abstract SeriesAccumulator newAccumulator();

	@Override
	public boolean isConstant() {
		// The index variable is not checked, since it is bound during iteration.
		return getLower().isConstant() && upperBound.isConstant() && term.isConstant() && step.isConstant();
	}

	@Override
	public void moveBy(int line, int position) {
		variable.moveBy(line, position);
		bounds2.moveBy(line, position);
		upperBound.moveBy(line, position);
		// The step is moved only when it is not 1, matching draw and layout, which leave out a
		// unit step.
		if (!step.equalsValue(1.0)) step.moveBy(line, position);
		term.moveBy(line, position);
	}
	
	protected void drawDecorations(Renderer g) {
	}
	
	@Override
	public void draw(Renderer g) {
		variable.draw(g);
		bounds2.draw(g);
		upperBound.draw(g);
		if (!step.equalsValue(1.0)) {
			separator.draw(g);
			step.draw(g);
		}
		drawDecorations(g);
		term.draw(g);
	}

	@Override
	public Expr child(int i) {
		// Any index above 3 returns the step.
		Expr result;
		switch(i) {
		case 0:
			result = getLower();
			break;
		case 1:
			result = upperBound;
			break;
		case 2:
			result = term;
			break;
		case 3:
			result = getIndexVariable();
			break;
		default:
			result = step;
			break;
		}
		return result;
	}

	@Override
	public void setChild(int index, Expr c) {
		switch(index) {
		case 0:
			bounds2.right = c;
			break;
		case 1:
			upperBound = c;
			break;
		case 2:
			term = c;
			break;
		case 3:
			bounds2.left = c;
			break;
		default:
			step = c;
			break;
		}
	}

	@Override
	public boolean matches(Expr e) {
		// Class equality is exact, so two different subclasses never match even when all five
		// children do.
		if (e.getClass() == getClass()) {
			IterativeOperator r = (IterativeOperator) e;
			for(int i = 0; i < childCount(); i++)
				if (!child(i).matches(r.child(i))) return false;
			return true;
		}
		else
			return false;
	}
	
	protected Expr expandTerms(Class type, LayoutWrapper separator) {
		double low = getLower().value();
		double high = upperBound.value();
		double inc = step.value();
		Expr r;
		// When high < low the result is the single term at low, not an empty expression: low 3 and
		// high 1 give the term with index 3.
		if (high < low) {
			r = term.copy().replaceSubtree(getIndexVariable(), factory.signedConstant(low));
		}
		else {
			r = term.copy().replaceSubtree(getIndexVariable(), factory.signedConstant(low));
			// Later terms are nested to the left, each with its own separator copy: low 1, high 3,
			// step 1 gives type(type(t1, t2), t3). A step that is not positive leaves only the
			// first term.
			for(double v = low+inc; inc > 0 && v <= high; v += inc)
				r = factory.createComposite(type, (LayoutWrapper) separator.copy(), r, term.copy().
						replaceSubtree(getIndexVariable(), factory.signedConstant(v))); 
		}
		return r;
	}
	
	@Override
	public boolean isActive() { return true; }
	
	@Override
	public Precedence precedence() { return Precedence.primary; }
	
	@Override
	public void layout(Renderer g, Position pos) {
		bounds.left = pos.line;
		bounds.baseline = pos.column;
		// This first pass only measures widths; the pieces are placed for real from the reset
		// below.
		variable.layout(g, pos);
		layoutLabel(g, pos);
		term.layout(g, pos);
		int origin = pos.offset;
		pos.offset = pos.offset * 3/4;
		bounds2.layout(g, pos);
		upperBound.layout(g, pos);
		if (!step.equalsValue(1.0)) {
			separator.layout(g, pos);
			step.layout(g, pos);
		}
		// now draw to final coordinates
		pos.offset = origin;
		pos.line = bounds.left;
		pos.column = bounds.baseline;
		int w1 = upperBound.bounds.width;
		if (!step.equalsValue(1.0)) w1 += separator.bounds.width+step.bounds.width;
		// The column is as wide as the widest of the lower-bound equation, the upper-bound row
		// (including any step) and the variable; each of these is centred on mid.
		int max = Math.max(Math.max(bounds2.bounds.width, w1), variable.bounds.width);
		int mid = max / 2;
		pos.line = bounds.left + mid - variable.bounds.width/2;
		pos.column = bounds.baseline;
		variable.layout(g, pos);
		BoundingBox w = layoutLabel(g, pos);
		pos.line = bounds.left + mid - bounds2.bounds.width/2;
		// The lower-bound row goes one unit below the variable and the upper row one unit above
		// it, both at three quarters of the offset.
		pos.column = variable.bounds.baseline + variable.bounds.below + 1 + bounds2.bounds.above;
		pos.offset = pos.offset * 3/4;
		bounds2.layout(g, pos);
		pos.line = mid + bounds.left - w1/2;
		pos.column = bounds.baseline - variable.bounds.above - 1 - upperBound.bounds.below;
		upperBound.layout(g, pos);
		if (!step.equalsValue(1.0)) {
			separator.layout(g, pos);
			step.layout(g, pos);
		}
		pos.line = bounds.left + max;
		// The term starts after the column, or after the label's right edge if the label reaches
		// further.
		if (w != null) pos.line = Math.max(pos.line, w.left+w.width);
		pos.column = bounds.baseline;
		pos.offset = origin;
		term.layout(g, pos);
		bounds.above = variable.bounds.above + 1 + upperBound.bounds.above + upperBound.bounds.below;
		bounds.above = Math.max(bounds.above, term.bounds.above);
		bounds.below = variable.bounds.below + 1 + bounds2.bounds.above + bounds2.bounds.below;
		bounds.below = Math.max(bounds.below, term.bounds.below);
		bounds.width = pos.line - bounds.left;
		// Squeeze the display variable to tightly fit:
		if (variable.bounds.above + variable.bounds.below < variable.bounds.width) {
			int gap = variable.bounds.width - (variable.bounds.above+variable.bounds.below);
			variable.bounds.left += gap/2;
			variable.bounds.width -= gap;
		}
	}
	
	@Override
	public void collectInto(HashSet elements) {
		getLower().collectInto(elements);
		upperBound.collectInto(elements);
		// Collecting the term into its own set lets the index variable be removed from the term's
		// elements only; any occurrence in the bounds stays.
		HashSet set = new HashSet<>();
		term.collectInto(set);
		set.remove(getIndexVariable());
		elements.addAll(set);
	}
	
	protected BoundingBox layoutLabel(Renderer g, Position pos) { return null; }

	@Override
	public String toString() {
		// The step appears in the text only when it is not 1.
		if (step.equalsValue(1.0))
			return operatorName() + getLower().toString() + "," + upperBound.toString() + "," + 
				term.toString() + "\u0257" + getIndexVariable().toString();
		else
			return operatorName() + getLower().toString() + "," + upperBound.toString() + "," + step.toString() + "," + 
				term.toString() + "\u0257" + getIndexVariable().toString();
	}

  /**
   * Must be called before the index or lower-bound accessors are used, since they read bounds2.
   */
  public void setIndexBounds(Expr lower, Expr upper) {
    this.bounds2 = factory.equation(lower, upper);
  }
}
