/*
 * Placeholder in a pattern that binds to the first expression matched and afterwards only matches
 * what agrees with that binding. value, isConstant, replaceInPlace and child defer to the binding
 * once it is set. kind is 0 for anonymous, 1 to 26 for letter names, and one of the three
 * constants for the special forms.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class PatternVariable extends Expr {
	/**
	 * The special kinds start at 27, above the 26 letter kinds.
	 */
	public static int KIND_PLAIN = 27;
	public static int KIND_ELLIPSIS = 28;
	public static int KIND_STAR = 29;

	protected ExpressionHolder binding;

	public ExpressionHolder getBinding2() {
		return binding;
	}
	
	protected int kind;
	protected Atom name;

	public PatternVariable() {
		binding = new ExpressionHolder(null);
		kind = 0;
		name = factory.constant("?");
	}
	
	public void moveBy(int deltaWidth,int deltaHeight) {
		bounds.left += deltaWidth;
		bounds.baseline += deltaHeight;
		name.moveBy(deltaWidth,deltaHeight);
	}
	
	public void draw(Renderer renderer) {
		name.draw(renderer);
	}
	
	public void layout(Renderer renderer,Position pos) {
		bounds.left = pos.line;
		bounds.baseline = pos.column;

		name.layout(renderer,pos);
		
		bounds.width = pos.line-bounds.left;
		bounds.above = name.bounds.above;
		bounds.below = name.bounds.below;
	}

	public void setPattern(String pattern) {
		if (pattern.equals("...")) {
			kind = KIND_ELLIPSIS;
			name = factory.constant(pattern);
		} else if (pattern.equals("*")) {
			kind = KIND_STAR;
			name = factory.constant("?*");
		} else {		
			// The first letter gives the kind: b gives 2, and Q, lowered to q, gives 17.
			String lower = pattern.toLowerCase();
			if (lower.length() == 0) {
				setKind(0);
				return;
			}
			name = factory.constant(lower);
			kind = lower.charAt(0) - 'a';
			kind %= 26;
			kind++;
		}
	}
	
	public void setKind(int kind) {
		this.kind = kind;
		if (kind == 0)
			name = factory.constant("?");
		else
			name = factory.subscriptedText("?", factory.constant(""+kind),null);
	}

	public double value() {
		if (binding.expression != null)
			return binding.expression.value();
		return 0.0;
	}

	public boolean isConstant() {
		if (binding.expression != null)
			return binding.expression.isConstant();
		else
			return false;
	}

	public Expr replaceInPlace(ExpressionHolder ref) {
		if (binding.expression != null)
			return binding.expression.replaceInPlace(ref);
		return this;
	}

	public int getKind() { return kind; };

	/**
	 * Variables handed the same holder share one binding, so a match through one is seen by all of
	 * them.
	 */
	public void setBinding(ExpressionHolder ref) {
		binding = ref;
	}

	public Expr child(int child) {
		return binding.expression;
	}

	public void setChild(int child,Expr value) {
		binding.expression = value;
	}

	/**
	 * The first call always succeeds and records expr; nothing here clears it, so later calls
	 * compare against it.
	 */
	public boolean matches(Expr expr) {
		if (binding.expression == null) {
			binding.expression = expr;
			return true;
		} else
			return binding.expression.matches(expr);
	}


	public Variable toSymbol() {
		if (name instanceof Variable)
			return (Variable)name;
		return factory.constant(name.toString());
	}

	public Precedence precedence() { return Precedence.primary; }

	public int childCount() {
		return binding.expression == null ? 0 : 1;
	}

	/**
	 * A new holder keeps a later rebinding of the copy from changing the original's binding.
	 */
	public Expr copy(){
		PatternVariable copy = factory.makeUnit();
		copy.kind = kind;
		if (binding != null) 
			copy.binding = new ExpressionHolder(binding.expression);
		copy.name = (Atom)name.copy();
		return copy;
	}

	public Expr expandAll() {
		// A missing name is rebuilt from kind before it is returned.
		if (name == null)
			setKind(kind);
		return name;
	}

	public String toString() {
		return name.toString();
	}
	
	public boolean isEllipsis() { return kind == KIND_ELLIPSIS; }

}
