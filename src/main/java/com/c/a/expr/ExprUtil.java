package com.c.a.expr;

import java.util.Iterator;

class ExprUtil {

	/**
	 * Branch 0 gives the size. Branch 1 works only for an IndexedExpr. Everything else, including
	 * a container without a default, gives 0.
	 */
	public static int childCountAt(ExprContainer e, int branch) {
		if (e.hasDefault()) {
			if (branch == 0) {
				return e.getSize();
			} else if (branch == 1) {
				if (e instanceof IndexedExpr) {
					return ((IndexedExpr) e).lengthOf(1);
				}
			}	
		}
		return 0;
	}

	/*
	 * Fills spec with ((a1 op b1),...(an op bn)) when both containers have
	 * defaults and the same size; returns o unchanged otherwise.
	 */
	public static Expr mergeElements(BinaryExpr o, ExprList spec,
			ExprContainer A, ExprContainer B) {

		// Results are appended to spec, which is returned. If the check fails, spec is left
		// unfilled and o is returned, e.g. for sizes 2 and 3.
		Expr result = spec;

		if (A.hasDefault() && B.hasDefault() && (A.getSize() == B.getSize())) {

			for (int i = 0; i < A.getSize(); i++) {

				// Operands are copied so that the results share no nodes with either input.
				Expr a = A.getOperand(i).copy();
				Expr b = B.getOperand(i).copy();
				Expr e = Expr.factory.cloneComposite(o, a, b);

				spec.add(e.derive());
			}

		} else {
			result = o;
		}

		return result;
	}

	/**
	 * Tests whether the container has a default and at least one of its
	 * elements does not match the given expression.
	 *
	 * @param e an expression to be tested against the container.
	 * @return true if some element of this collection does not match e;
	 * false if all elements match or if this collection has no default.
	 */
	public static boolean containsElement(ExprContainer c, Expr e) {

		if (c.hasDefault()) {

			// A fresh single-pass iterator is taken on each call. An empty container gives false.
			Iterator iterator = c.getRange().iterator();

			while (iterator.hasNext()) {
				if (!((Expr) iterator.next()).matches(e)) {
					return true;
				}
			}

			return false;
		}

		return false;
	}

}
