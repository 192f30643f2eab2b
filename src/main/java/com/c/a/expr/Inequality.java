/*
 * A two-operand node, declared as a Product subclass, whose value is 1 when its sides evaluate
 * differently and 0 when they are equal. expand hands it to the resolver's xor visit, divideBy
 * wraps it in a new xor node, and removeFrom on the node itself rewrites it into and, or and not
 * terms.
 */
package com.c.a.expr;

public class Inequality extends Product {
	@Override
	public double value() {
		// For example, sides of 2 and 3 give 1, and 3 and 3 give 0.
		return left.value() != right.value() ? 1 : 0;
	}

	@Override
	public Expr replaceRef(ExpressionHolder renameVisitor) {
		return defaults.visit(this, renameVisitor);
	}

	@Override
	public Expr replaceNode(ExpressionHolder childRenameVisitor) {
		return printer.visit(this, childRenameVisitor);
	}

	@Override
	public Expr expand() {
		return resolver.visitXor(this);
	}

	@Override
	public Expr divideBy(Expr rhs) {
		return factory.xor(this, rhs.copy());
	}

	@Override
	public Expr removeFrom(Expr rhs) {
		if (rhs == this || rhs == null) {
			// FractionTerm operands are left to the superclass rewrite.
			if (left instanceof FractionTerm || right instanceof FractionTerm)
				return super.removeFrom(rhs);
			// Becomes (left ∧ ¬right) ∨ (¬left ∧ right). The first term takes copies so the two
			// terms share no operand.
			LogicalAnd m1 = factory.logicalAnd(left.copy(), factory.not(right.copy()));
			LogicalAnd m2 = factory.logicalAnd(factory.not(left), right);
			return factory.logicalOr(m1, m2);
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
