/*
 * A sum node. Calling replace on itself simplifies nested sums first and then hands the sum to a
 * Rewriter operand, or else packs both operands into a tuple. replaceRef and replaceNode find the
 * referenced term by identity and move it one step left or right among the terms. They can shift
 * it across tuple boundaries and collapse emptied tuples, recursing into both operands when no
 * local pattern fits. The shape is tuple whenever either operand is real.
 */
package com.c.a.expr;

/**
 * BinaryExpr that represents a sum of two subexpressions.
 */
public class SumExpr extends BinaryExpr implements TaggedMarker {

	SumExpr() {
	}

	@Override
	public double value() {
		return 0;
	}

	@Override
	public Expr replace(Expr e) {
		Expr result = this;

		// Any other non-null argument is passed down, and the sum node itself is kept.
		if ((e != this) && (e != null)) {
			left = left.replace(e);
			right = right.replace(e);
		} else {
			// Nested sums are simplified first, so the rewriter check below sees their results.
			if (left instanceof SumExpr) {
				left = left.replace(left);
			}
			if (right instanceof SumExpr) {
				right = right.replace(right);
			}

			// A left Rewriter takes precedence; the right one is consulted only when the left
			// isn't one.
			if (left instanceof Rewriter) {
				result = ((Rewriter) left).apply(this);
			} else if (right instanceof Rewriter) {
				result = ((Rewriter) right).undo(this);
			} else {
				// No operand rewrites the sum: collect both operands into a tuple.
				Tuple tuple = SumExpr.factory.makeSet();
				tuple.add(left);
				tuple.add(right);
				result = tuple;
			}
		}

		return result;
	}

	@Override
	public Expr replaceRef(ExpressionHolder reference) {
		Expr result = this;
		Expr ref = reference.expression;

		if ((ref == this) || (ref == null)) {
		} else {
			if ((left instanceof SumExpr) && (right == ref)) {
				// sum(a+b,c) => sum(sum(a,c),b)
				result = factory.sumExpr(factory.sumExpr(left.child(0), right), left.child(1));

			} else if (right == ref) {
				// sum(a,b) => sum(b,a)
				result = SumExpr.factory.sumExpr(right, left);

			} else if ((right instanceof SumExpr) && (right.child(0) == ref)) {
				// sum(a,sum(c,d)) => sum(c,sum(a,d))
				result = SumExpr.factory.sumExpr(right.child(0),
						SumExpr.factory.sumExpr(left, right.child(1)));
			} else {
				// The first element of the right tuple moves to the end of the left tuple. If the
				// right tuple empties, the sum collapses to the left tuple.
				if ((left instanceof Tuple) && (right instanceof Tuple)
						&& (((Tuple) right).childCount() > 0) && (((Tuple) right).child(0) == ref)) {
					// {a,b},{c,d} => {a,b,c},{d}
					((Tuple) right).items.remove(0);
					((Tuple) left).items.add(ref);

					return right.childCount() == 0 ? left : result;
				}

				if (left instanceof SumExpr) {
					if ((right instanceof SumExpr) && (right.child(0) == ref)) {
						// Exchange the second operand of the left sum with the referenced term.
						Expr temp = left.child(1);
						left.setChild(1, right.child(0));
						right.setChild(1, temp);
						return result;
					}

					// The left sum's right operand must itself be a tuple for a term to cross from
					// the right tuple into it.
					if ((((SumExpr) left).child(1) instanceof Tuple) && (right instanceof Tuple)) {
						Tuple lchild = (Tuple) ((SumExpr) left).right;
						Tuple rchild = (Tuple) right;

						if ((rchild.childCount() > 0) && (rchild.child(0) == ref)) {
							// (a+{b}),{c,d} => (a+{b,c}),{d}

							rchild.items.remove(0);
							lchild.items.add(ref);
							return result;
						}
					}
				} else if ((right instanceof Tuple) && (right.childCount() > 0)
						&& (right.child(0) == ref)) {
					// a,{b,c,d} => {a,b},{c,d}

					Tuple rchild = (Tuple) right;
					rchild.items.remove(0);

					Tuple tuple = factory.makeSet();
					tuple.add(left);
					tuple.add(ref);

					// If the right tuple is emptied, the new pair replaces the whole sum.
					// Otherwise the pair becomes the left operand in place.
					if (rchild.childCount() == 0) {
						return tuple;
					}
					left = tuple;
					return result;
				}

				// No pattern matched here, so both operands are searched recursively and may
				// return new nodes.
				left = left.replaceRef(reference);
				right = right.replaceRef(reference);
			}
		}

		return result;
	}

	@Override
	public Expr replaceNode(ExpressionHolder reference) {
		Expr result = this;
		Expr ref = reference.expression;

		if ((ref == this) || (ref == null)) {
		} else {
			if ((left instanceof SumExpr) && (left.child(1) == ref)) {
				// sum(sum(a,b),c) => sum(sum(a,c),b)
				result = factory.sumExpr(factory.sumExpr(left.child(0), right), left.child(1));
			} else if (left == ref) {
				// sum(a,b) => sum(b,a)
				result = SumExpr.factory.sumExpr(right, left);
			} else if ((left == ref) && (right instanceof SumExpr)) {
				// sum(a,sum(c,d)) => sum(c,sum(a,d))
				result = SumExpr.factory.sumExpr(right.child(0),
						SumExpr.factory.sumExpr(left, right.child(1)));
			} else {
				// The last element of the left tuple moves toward the right: to the front of a
				// right tuple, or into a new tuple with a non-tuple right operand.
				if (left instanceof Tuple) {
					Tuple lchild = (Tuple) left;

					if (right instanceof Tuple) {
						if ((lchild.childCount() > 0)
								&& (lchild.child(lchild.childCount() - 1) == ref)) {
							// {a,b,c},{e} => {a,b},{c,e}

							lchild.items.remove(lchild.childCount() - 1);
							((Tuple) right).items.add(0, ref);

							// An emptied left tuple is dropped, and the right tuple stands for the
							// sum.
							return lchild.childCount() == 0 ? right : result;
						}
					} else if ((lchild.childCount() > 0)
							&& (lchild.child(lchild.childCount() - 1) == ref)) {
						// {a,b,c},e => {a,b},{c,e}

						Tuple tuple = factory.makeSet();
						lchild.items.remove(lchild.childCount() - 1);
						tuple.add(ref);
						tuple.add(right);

						if (lchild.childCount() == 0) {
							return tuple;
						}
						right = tuple;
						return result;
					}
				} else {
					if ((left instanceof SumExpr) && (right instanceof Tuple)
							&& (((SumExpr) left).right instanceof Tuple)
							&& (((Tuple) ((SumExpr) left).right).childCount() > 0)
							&& (((Tuple) ((SumExpr) left).right).child(((Tuple) ((SumExpr) left).right).childCount() - 1) == ref)) {
						// (a+{b,c}),{d} => (a+{b}),{c,d}

						SumExpr lsum = (SumExpr) left;
						Tuple lchild = (Tuple) lsum.right;
						Tuple rchild = (Tuple) right;

						lchild.items.remove(lchild.childCount() - 1);
						rchild.items.add(0, ref);

						// When the inner tuple empties, the left sum shrinks to its own left
						// operand.
						if (lchild.childCount() == 0) {
							left = lsum.left;
						}
						return result;
					}

					if ((right instanceof Tuple)) {
						Tuple rchild = (Tuple) right;

						// The left term joins the front of the right tuple, and that tuple
						// replaces the sum.
						if (left == ref) {
							// a,{b,c,d} => {a,b,c,d}
							rchild.items.add(0, left);

							return rchild;
						} else if ((rchild.childCount() > 0) && (rchild.child(0) == ref)) {
							// a,{b,c,d} => {a,b},{c,d}

							rchild.items.remove(0);

							Tuple tuple = factory.makeSet();
							tuple.add(left);
							tuple.add(ref);

							if (rchild.childCount() == 0) {
								return tuple;
							}
							left = tuple;
							return result;
						}
					}
				}

				left = left.replaceNode(reference);
				right = right.replaceNode(reference);
			}
		}

		return result;
	}

	@Override
	public com.c.a.expr.Precedence precedence() {
		return Precedence.additive;
	}

	/**
	 * Real only when getShape reports scalar.
	 */
	@Override
	public boolean isReal() {
		return getShape() == ValueShape.scalar;
	}

	@Override
	public ValueShape getShape() {
		// If either operand is real the shape is tuple. Only when both are non-real does the sum
		// take BinaryExpr's shape, so isReal can be true only in that case.
		return !left.isReal() && !right.isReal() ? super.getShape() : ValueShape.tuple;
	}

}
