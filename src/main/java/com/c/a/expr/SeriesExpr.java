/*
 * Arithmetic sequence given by Start, end and Step, used both as a drawable node and as a
 * container of the numbers Start + i*Step. Layout and drawing set Start, a separator and end in a
 * row. The separator is a plain ellipsis for step 1, or a SeriesLayout stacking the step over the
 * ellipsis otherwise. Size, operand access and iteration read the parts as numbers; hasDefault
 * checks that they are structurally constant and that the step is positive.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class SeriesExpr extends Expr implements ExprWalker, ExprContainer {

	public Expr Start;
	public Expr end;
	public Expr Step;

	LayoutWrapper ellipsis = factory.wrapper("\u2026");
	/**
	 * ensureLayout builds this lazily on the first layout and then keeps it, so later changes to
	 * Step do not rebuild it.
	 */
	Layoutable layout = null;

	public SeriesExpr() {}

	@Override
	public Expr child(int i) {
		switch (i) {
		case 0:
			return Start;
		case 1:
			return end;
		}
		// Any index other than 0 or 1 returns Step.
		return Step;
	}

	@Override
	public void moveBy(int x, int y) {
		// Only the three drawn pieces are shifted; a non-unit Step moves through the SeriesLayout
		// that holds it.
		shiftAll(x, y, new Layoutable[] { Start, layout, end });
	}

	@Override
	public void setChild(int i, Expr on) {
		switch (i) {
		case 0:
			Start = on;
			return;
		case 1:
			end = on;
			return;
		case 2:
			Step = on;
			return;
		}
	}

	@Override
	public void addListener(ExprCallback c) {
		c.onAdded(Start);
		c.onAdded(end);
		c.onAdded(Step);
	}

	@Override
	public void addListenerWith(ExprCallback c, Object specimen) {}

	@Override
	public void draw(Renderer drawable) {
		drawAll(drawable, new Layoutable[] { Start, layout, end });
	}

	@Override
	public void layout(Renderer drawable, Position p) {
		bounds.left = p.line;
		bounds.baseline = p.column;
		// The separator must exist before layoutRow; draw and moveBy use the same field, so layout
		// has to run before them.
		ensureLayout();
		layoutRow(drawable, p, bounds, new Layoutable[] { Start, layout, end });
	}

	@Override
	public Expr getOperand(int i) {
		// Element i is Start + i*Step, so Start 2, Step 3 and i 4 give 14; i is not checked
		// against end.
		return factory.signedConstant(Start.value() + (i * Step.value()));
	}

	@Override
	public void removeListener(ExprCallback c) {}

	@Override
	public Expr evaluate() {
		Expr exprA = Start.evaluate();
		Expr exprB = end.evaluate();
		Expr exprC = Step.evaluate();
		// A new series is built from the evaluated parts, and this one is left unchanged.
		return factory.series(exprA, exprB, exprC);
	}

	@Override
	public Expr getOperandAt(int i) {
		return factory.signedConstant(Start.value() + (i * Step.value()));
	}

	protected void ensureLayout() {
		if (layout == null)
			if (Step.equalsValue(1))
				layout = ellipsis;
			else
				layout = new SeriesLayout(ellipsis, Step);
	}

	@Override
	public boolean hasDefault() {
		// A positive step is required so that getSize counts forward and the series is finite.
		return Start.isStructurallyConstant() && end.isStructurallyConstant() && Step.isStructurallyConstant() && Step.value() > 0;
	}

	@Override
	public ExprList getSpec() {
		return factory.makeSet();
	}

	@Override
	public boolean matches(Expr expr) {
		if (expr instanceof SeriesExpr) {
			SeriesExpr series = (SeriesExpr)expr;
			return Start.matches(series.Start) && end.matches(series.end) && Step.matches(series.Step);
		}
		return false;
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public Precedence precedence() {
		return Precedence.primary;
	}

	@Override
	public Expr wrap(Expr other) {
		// A valid series wraps into a one-element tuple holding its size; otherwise the given
		// expression is returned.
		return hasDefault() ? factory.tuple(new Expr[] { factory.makeConstant(getSize()) }) : other;
	}

	@Override
	public boolean contains(Expr e) {
		return false;
	}

	@Override
	public int childCount() {
		// With step 1 the step is hidden, which matches toString and the drawn row.
		return Step.equalsValue(1) ? 2 : 3;
	}

	@Override
	public Expr copy() {
		return factory.series(Start.copy(), end.copy(), Step.copy());
	}

	@Override
	public String toString() {
		// This prints 1,10 for step 1 and 1,10,2 otherwise.
		return Step.equalsValue(1) ? Start.toString() + "," + end.toString() : Start.toString() + "," + end.toString() + "," + Step.toString();
	}

	@Override
	public boolean isValid() {
		return hasDefault();
	}

	@Override
	public ValueProvider getValues() {
		return new SeriesIterator(this);
	}

	@Override
	public ChildIterator getRange() {
		return new ChildIterator(this);
	}

	@Override
	public int getSize() {
		// Start 1, end 10 and Step 2 give 9/2 + 1 = 5.5, truncated to 5 (1, 3, 5, 7, 9); a Start
		// past end gives a negative count, which is clamped to 0.
		return Math.max(0, (int)((end.value() - Start.value()) / Step.value() + 1.0D));
	}

	@Override
	public boolean isEmpty() {
		return false;
	}
}
