package com.c.a.expr;

public class Inequality extends Product implements ExprListHolder {
	@Override
	public double value() {
		// 1 when the two sides evaluate to different doubles, else 0.
		return left.value() != right.value() ? 1 : 0;
	}

	@Override
	public Expr replaceRef(DiffTarget renameVisitor) {
		return ExpandVisitor.replaceRef(this, renameVisitor);
	}

	@Override
	public Expr replaceNode(DiffTarget childRenameVisitor) {
		return ChildReplacer.replaceNode(this, childRenameVisitor);
	}

	@Override
	public Expr expand() {
		return ExpFunction.expand(this);
	}

	@Override
	public Expr divideBy(Expr rhs) {
		return ExprTriple.inequality(this, rhs.copy());
	}

	@Override
	public Expr removeFrom(Expr rhs) {
		if (rhs == this || rhs == null) {
			if (left instanceof FractionTerm || right instanceof FractionTerm)
				return super.removeFrom(rhs);
			// Becomes the sum of the (left, −right) and (−left, right) power nodes. The first
			// takes copies so the two terms share no operand.
			PowerNode m1 = ExprTriple.powerNode(left.copy(), ExprTriple.negate(right.copy()));
			PowerNode m2 = ExprTriple.powerNode(ExprTriple.negate(left), right);
			return ExprTriple.sum(m1, m2);
		}
		left = left.removeFrom(rhs);
		right = right.removeFrom(rhs);
		return this;
	}

	@Override
	public boolean isAtomic() {
		return true;
	}

	Inequality() {
	}
}
