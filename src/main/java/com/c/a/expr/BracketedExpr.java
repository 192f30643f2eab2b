/*
 * Wraps one inner expression and passes moving, layout and matching through to it, so the
 * wrapper's box is the inner box. It draws the inner expression in red, and its text form is the
 * inner text inside ".[" and "]". Matching and accepting a definition both need another
 * BracketedExpr on the other side, and then compare the two inner expressions.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class BracketedExpr extends Variable {
	public Expr inner;

	public BracketedExpr(Expr e) { this.inner = e; }
	/**
	 * Reports no children, so code that walks the tree through childCount does not reach inner.
	 */
	@Override
	public int childCount() { return 0; }
	
	@Override
	public Expr copy() {
		return Expr.factory.bracketed(inner.copy());
	}

	@Override
	public void moveBy(int line, int position) {
		super.moveBy(line, position);
		inner.moveBy(line, position);
	}
	
	@Override
	public void draw(Renderer g) {
		g.setRed();
		inner.draw(g);
		g.setBlack();
	}
	
	@Override
	public void layout(Renderer g, Position pos) {
		bounds.left = pos.line;
		bounds.baseline = pos.column;
		inner.layout(g, pos);
		// Width is how far the inner layout moved pos.line from the recorded left edge.
		bounds.width = pos.line - bounds.left;
		bounds.above = inner.bounds.above;
		bounds.below = inner.bounds.below;
	}

	@Override
	public boolean isReal() { return false; }
	
	@Override
	public String toString() { return ".[" + inner.toString() + "]"; }
	
	@Override
	public boolean matches(Expr e) {
		if (e instanceof BracketedExpr) {
			BracketedExpr h = (BracketedExpr) e;
			return inner.matches(h.inner);
		}
		else
			return false;
	}
	
	@Override
	public boolean isSymbolic() { return false; }
	
	@Override
	public boolean accepts(FunctionDefinition def) {
		if (def.left instanceof BracketedExpr) {
			BracketedExpr h = (BracketedExpr)def.left;
			return inner.matches(h.inner);
		}
		else
			return false;
	}
}
