/*
 * An expression holding an ordered list of child expressions in items, with optional start and end
 * delimiters and a shared separator wrapper. layout places the start marker, then each separator
 * and child, then the end marker, while advancing pos.line. It records each separator's x in
 * indices, and moveBy and draw reuse those positions. Binary operations reach the list through
 * visitPre, visitPost and the visitFirst-to-visitFourth methods. These build a fresh container
 * from getSpec and fill it element by element, mostly through ExprUtil.mergeElements. replaceRef
 * and replaceNode move a referenced child one place left or right.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;
import java.util.ArrayList;

/**
 * Expression made of an ordered list of child expressions, optionally
 * enclosed by delimiters and separated by a separator.
 * <p>Binary operations involving a list are applied element by element.
 */
public abstract class ExprList extends Expr implements BinaryVisitor, Resolver, ExprWalker, ExprContainer, ExpressionVisitor, DivisionVisitor, TermVisitor {

	/**
	 * Left x of the separator drawn before each item, filled by layout. moveBy and
	 * draw read it, so layout must run first.
	 */
	int[] indices;
	Delimiter startMarker;
	Delimiter endMarker;

	LayoutWrapper children;

	/**
	 * Raw list of Expr children; every accessor casts its entries back to Expr.
	 */
	ArrayList items = new ArrayList();

	@Override
	public Expr child(int i) {
		return (Expr) items.get(i);
	}

	/**
	 * The visitPre overloads treat this list as the left operand and pair its elements with
	 * e.right through reduceByRight.
	 */
	@Override
	public Expr visitPre(Fraction fraction) {
		return reduceByRight(fraction);
	}

	@Override
	public Expr visitPre(PowerExpression pe) {
		return reduceByRight(pe);
	}

	@Override
	public Expr visitPre(Product product) {
		return reduceByRight(product);
	}

	/**
	 * Routes through getLeft to visitPrefix, so the operator is applied to every element.
	 */
	@Override
	public Expr visitNegation(Negation term) {
		return getLeft(term);
	}

	@Override
	public  Expr visitPost(RelationalExpr expr) {
		return reduceByLeft(expr);
	}

	@Override
	public  Expr getRight(PrefixOp op) {
		return visitPrefix(op);
	}

	@Override
	public Expr visitPre(AdditionNode2 sum) {
		return reduceByRight(sum);
	}

	/**
	 * Either way the list object itself is returned and its children are swapped in place. Passing
	 * e == this asks each child to simplify itself, because each child receives itself as the
	 * argument.
	 */
	@Override
	public Expr replace(Expr e) {

		if (e == this) {

			// We replace each child with its replacement.

			for (int i = 0; i < items.size(); i++) {
				Expr child = (Expr) items.get(i);

				items.set(i, child.replace(child));
			}

			return this;

		} else {

			// We pass e down to each child.

			for (int i = 0; i < items.size(); i++) {
				Expr child = (Expr) items.get(i);

				items.set(i, child.replace(e));
			}

			return this;
		}
	}

	@Override
	public Expr replaceRef(ExpressionHolder ref) {
		// Matches by identity only, on the first direct child equal to the reference. That child
		// swaps with its predecessor, so [a,b,c] with c gives [a,c,b]; a match at index 0 changes
		// nothing. Recursion into every child happens only when no direct child matches.
		Expr e = ref.expression;

		for (int i = 0; i < items.size(); i++) {

			if (e == items.get(i)) {
				if (i > 0) {
					items.set(i, (Expr) items.get(i - 1));
					items.set(i - 1, e);
				}
				return this;
			}
		}

		for (int i = 0; i < items.size(); i++) {
			items.set(i, ((Expr) items.get(i)).replaceRef(ref));
		}

		return this;
	}

	@Override
	public Expr replaceNode(ExpressionHolder reference) {
		// Mirror of replaceRef: a directly held reference swaps with its successor, so [a,b,c]
		// with a gives [b,a,c]. A match at the last index stays put.
		Expr e = reference.expression;

		int idx = 0;
		while (idx < items.size()) {
			if (e == items.get(idx)) {
				if (idx + 1 < items.size()) {
					items.set(idx, (Expr) items.get(idx + 1));
					items.set(idx + 1, e);
				}
				return this;
			}
			idx++;
		}

		for (int i = 0; i < items.size(); i++) {
			items.set(i, ((Expr) items.get(i)).replaceNode(reference));
		}

		return this;
	}

	@Override
	public Expr visitPost(Fraction fraction) {
		return reduceByLeft(fraction);
	}

	@Override
	public Expr visitPost(PowerExpression pe) {
		return reduceByLeft(pe);
	}

	@Override
	public Expr visitPost(Product product) {
		return reduceByLeft(product);
	}

	@Override
	public Expr visitPre(RelationalExpr expr) {
		return reduceByRight(expr);
	}

	@Override
	public Expr visitPrefix(PrefixOp op) {
		// Builds a new container of the same kind and adds the operator applied to each element,
		// derived.
		ExprList spec = getSpec();

		for (int i = 0; i < childCount(); i++) {
			spec.add(factory.prefixWith(op, childAt(i)).derive());
		}
		return spec;
	}

	@Override
	public Expr visitPost(AdditionNode2 sum) {
		return reduceByLeft(sum);
	}

	/**
	 * Requires indices to have been filled by layout for the current items. Only the separator
	 * wrapper's baseline moves, because draw resets its left from indices.
	 */
	@Override
	public void moveBy(int dx, int dy) {
		bounds.left += dx;
		bounds.baseline += dy;

		if (startMarker != null) {
			startMarker.moveBy(dx, dy);
		}

		for (int i = 0; i < items.size(); i++) {
			((Expr) items.get(i)).moveBy(dx, dy);
			indices[i] += dx;
		}

		if (children != null) {
			children.bounds.baseline += dy;
		}

		if (endMarker != null) {
			endMarker.moveBy(dx, dy);
		}
	}

	@Override
	public void setChild(int i, Expr e) {
		items.set(i, e);
	}

	/**
	 * Reports each current child to the listener once; the listener itself is not stored.
	 */
	@Override
	public void addListener(ExprCallback listener) {
		for (int i = 0; i < childCount(); i++) {
			listener.onAdded(getOperand(i));
		}
	}

	@Override
	public void addListenerWith(ExprCallback listener, Object ctx) {

	}

	/**
	 * One separator wrapper serves every gap: its left is set to the x recorded for item i just
	 * before each draw.
	 */
	@Override
	public void draw(Renderer renderer) {

		if (startMarker != null) {
			startMarker.draw(renderer);
		}

		for (int i = 0; i < items.size(); i++) {
			Expr child = (Expr) items.get(i);

			if (children != null) {
				if (needsSeparator(i, child)) {

					children.bounds.left = indices[i];
					children.draw(renderer);
				}
			}
			child.draw(renderer);
		}

		if (endMarker != null) {
			endMarker.draw(renderer);
		}
	}

	/**
	 * pos.line serves as the running x and pos.column as the baseline. Height is the largest above
	 * and below among the children, and width is the distance pos.line has advanced.
	 */
	@Override
	public void layout(Renderer renderer, Position pos) {
		bounds.left = pos.line;
		bounds.baseline = pos.column;
		bounds.below = bounds.above = 0;

		if (startMarker != null) {
			startMarker.layout(renderer, pos);
		}
		// The array is reallocated only when the item count changes. Index 0 never gets a
		// separator, so its entry is never written here.
		if (indices == null || indices.length != items.size()) {
			indices = new int[items.size()];
		}

		for (int i = 0; i < items.size(); i++) {
			Expr child = (Expr) items.get(i);

			if (children != null) {
				if (needsSeparator(i, child)) {

					children.layout(renderer, pos);
					// The next child starts at the separator's right edge.
					pos.line = children.bounds.left + children.bounds.width;

					indices[i] = children.bounds.left;
				}
			}
			child.layout(renderer, pos);
			bounds.above = Math.max(bounds.above, child.bounds.above);
			bounds.below = Math.max(bounds.below, child.bounds.below);
		}

		// With no children nothing set the heights, so they are taken from the start marker. This
		// branch also needs endMarker to be present whenever startMarker is.
		if (items.size() == 0 && startMarker != null) {

			endMarker.layout(renderer, pos);

			bounds.above = startMarker.bounds.above;
			bounds.below = startMarker.bounds.below;
			// Both markers receive the list's bounds as metrics, so they can size themselves to
			// the whole list.
			startMarker.metrics = bounds;
			endMarker.metrics = bounds;

		} else {

			if (startMarker != null) {
				startMarker.metrics = bounds;
			}

			if (endMarker != null) {
				endMarker.layout(renderer, pos);
				endMarker.metrics = bounds;
			}
		}

		bounds.width = pos.line - bounds.left;
	}

	@Override
	public Expr getOperand(int index) {
		return (Expr) items.get(index);
	}

	@Override
	public Expr getLeft(PrefixOp op) {
		return visitPrefix(op);
	}

	@Override
	public void removeListener(ExprCallback listener) {

	}

	@Override
	public boolean isConstant() {
		return false;
	}

	/**
	 * By default a separator precedes every item except the first. layout, draw and toString all
	 * consult this method, so an override changes all three consistently.
	 */
	protected boolean needsSeparator(int i, Expr child) {
		return i > 0;
	}

	/**
	 * Unlike getOperand, this returns a copy of the element, so the caller cannot alter the list
	 * through it.
	 */
	@Override
	public Expr getOperandAt(int index) {
		return ((Expr) items.get(index)).copy();
	}

	@Override
	public ExprKind kindOf(Expr expr) {
		return ExprKind.alg;
	}

	public void trim() {
		items.trimToSize();
	}

	@Override
	public boolean hasDefault() {
		return true;
	}

	/**
	 * visitFirst forwards to visitFourth and visitSecond to visitThird.
	 */
	@Override
	public Expr visitFirst(BinaryExpr e) {
		return visitFourth(e);
	}

	@Override
	public Expr visitSecond(BinaryExpr e) {
		return visitThird(e);
	}

	/**
	 * With equal shapes and a right container of the same size, the two lists merge element by
	 * element. With a scalar right operand, (1,2)+3 becomes (1+3, 2+3), each element derived. A
	 * mismatched size or any other shape returns e unchanged.
	 */
	@Override
	public Expr visitThird(BinaryExpr e) {
		Expr result = e;

		if (e.left.getShape() == e.right.getShape()) {
			// Element-wise with a container of the same shape.

			ExprContainer rhs = (ExprContainer) e.right;

			if (rhs.hasDefault() && rhs.getSize() == getSize()) {

				result = ExprUtil.mergeElements(e, this.getSpec(), this, rhs);
			}

		} else if (e.right.getShape() == ValueShape.scalar) {
			// Each element with the scalar right operand.

			ExprList list = this.getSpec();

			for (int i = 0; i < getSize(); i++) {
				Expr value = getOperand(i).copy();
				Expr element = factory.cloneComposite(e, value, e.right.copy()).derive();

				list.add(element);
			}

			return list;
		}

		return result;
	}

	public abstract ExprList getSpec();

	/**
	 * A real left operand is combined with each of this list's elements, so 2*(a,b) becomes (2*a,
	 * 2*b). In any other case e comes back unchanged.
	 */
	@Override
	public Expr visitFourth(BinaryExpr e) {
		Expr result = e;

		if (e.left.isReal() && (e.right instanceof ExprContainer)) {
			// Real left operand with each element.

			ExprList list = this.getSpec();

			for (int i = 0; i < this.childCount(); i++) {
				Expr element = factory.cloneComposite(e, e.left.copy(), childAt(i)).derive();

				list.add(element);
			}

			return list;
		}

		return result;
	}

	/**
	 * Equal only when the runtime classes match and the children match pairwise in order.
	 */
	@Override
	public boolean matches(Expr that) {

		if (this == that) {
			return true;
		} else if (getClass() == that.getClass()) {

			ExprList exprlist = (ExprList) that;

			if (items.size() != exprlist.items.size()) {
				return false;
			}

			for (int i = 0; i < items.size(); i++) {
				if (!((Expr) items.get(i)).matches(((Expr) exprlist.items.get(i)))) {
					return false;
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * && binds tighter than ||, so the last case fires either when the list has a default and the
	 * right operand is real, or when the right operand is set-shaped. In that case the right
	 * operand is wrapped by createFor and merged. mergeElements returns e when sizes differ, so a
	 * mismatch leaves the expression as it was.
	 */
	protected Expr reduceByRight(BinaryExpr e) {		// A#B
		Expr result = e;

		if (e.right instanceof Matrix) {
			// A#Mat

			result = ((Matrix) e.right).reduceBinary(e);

		} else if ((e.right instanceof ExprContainer)
				&& this.getShape() == e.right.getShape()) {
			// A#B

			ExprContainer list = (ExprContainer) e.right;

			result = ExprUtil.mergeElements(e, this.getSpec(), this, list);

		} else if (this.hasDefault() && e.right.isReal()
				|| (e.right.getShape() == ValueShape.set)) {
			// A#b
			result = ExprUtil.mergeElements(e, this.getSpec(), this, this.createFor(e.right));

		}

		return result;
	}

	@Override
	public boolean isActive() {
		return false;
	}

	/**
	 * The mirror of reduceByRight for a real left operand: it is wrapped by createFor and merged
	 * element by element with this list on the right.
	 */
	protected Expr reduceByLeft(BinaryExpr e) {		// a#A
		return e.left.isReal() && this.hasDefault() ? ExprUtil.mergeElements(e, this.getSpec(), this.createFor(e.left), this) : e;
	}

	/**
	 * Returns a tuple holding the list's size as a constant; a three-element list gives tuple(3).
	 */
	@Override
	public Expr wrap(Expr e) {

		return this.hasDefault() ? factory.tuple(factory.makeConstant(this.getSize())) : e;
	}

	@Override
	public boolean contains(Expr e) {
		return ExprUtil.containsElement(this, e);
	}

	public void add(Expr expr) {
		items.add(expr);
	}

	/**
	 * Creates a default container using the given element.
	 *
	 * @param e a value to instantiate the collection.
	 * @return a new instance based on this collection with the value.
	 */
	public abstract ExprContainer createFor(Expr e);

	@Override
	public int childCount() {
		return items.size();
	}

	/**
	 * Creates an instance of the runtime class through its no-argument constructor and copies each
	 * child deeply. The markers, separator wrapper and indices are not carried over.
	 */
	@Override
	public Expr copy() {

		ExprList copy = null;
		
		try {

			copy = (ExprList) Class.forName(getClass().getName()).newInstance();

		} catch (ClassNotFoundException ex) {
		} catch (InstantiationException ex) {
		} catch (IllegalAccessException ex) {}
	
	
		for (Object item : items) {			
			copy.add(((Expr) item).copy());
		}
		
		copy.trim();
		
		return copy;
	}

	/**
	 * Only the children and separators are written; the delimiters are left out.
	 */
	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < items.size(); i++) {
			Expr child = (Expr) items.get(i);

			if (children != null && needsSeparator(i, child)) {
				builder.append(children.toString());
			}

			builder.append(child.toString());
		}

		return builder.toString();
	}

	/**
	 * True only when every child is constant, which makes an empty list count as valid.
	 */
	@Override
	public boolean isValid() {
		boolean valid = false;

		for (int i = 0; i < items.size(); i++) {
			Expr child = (Expr) items.get(i);

			if (!child.isConstant()) {
				return valid;
			}
		}

		return valid = true;
	}

	@Override
	public ValueProvider getValues() {
		return new ElementView(this);
	}

	/**
	 * A fresh ChildIterator is returned on each call, since each one can be walked only once.
	 */
	@Override
	public ChildIterator getRange() {
		return new ChildIterator(this);
	}

	@Override
	public int getSize() {
		return items.size();
	}

	@Override
	public boolean isEmpty() {
		return true;
	}
}
