/*
 * Binary comparison whose operator symbol is looked up in a shared table of RelationOp instances.
 * resolveOperator has to run once op is set, because value and evaluateWith both go through op2.
 */
package com.c.a.expr;

import java.util.Hashtable;

public class RelationalExpr extends BinaryExpr implements Visitor {

	RelationOp op2;
	/**
	 * The table is filled once in the static block and shared by all instances; each operator
	 * object holds no state.
	 */
	final static Hashtable operators = new Hashtable();

	static {
		operators.put("=", new EqualOp());
		operators.put("\u2260", new NotEqualOp());
		operators.put("\u003C", new LessThanOp());
		operators.put("\u2264", new LessEqualOp());
		operators.put("\u003E", new GreaterThanOp());
		operators.put("\u2265", new GreaterEqualOp());
	}

	public RelationalExpr() {}

	@Override
	public double value() {
		// Chained comparisons such as 1 < x < 3: when left is a comparison whose second child is a
		// Constant, the result is 1 only if left holds and that constant relates to right under
		// this operator.
		if (left instanceof RelationalExpr) {
			Expr leftTarget = left.child(1);
			if (leftTarget instanceof Constant) {
				return left.value() != 0.0D && op2.evaluate(leftTarget.value(), right.value()) != 0.0D ? 1 : 0;
			}
		}
		return op2.evaluateRelation(this);
	}

	@Override
	public double evaluateWith(double d, double d1) {
		return op2.evaluate(d, d1);
	}

	@Override
	public Expr replaceRef(ExpressionHolder holder) {
		return Expr.defaults.visit(this, holder);
	}

	@Override
	public Expr transform(BinaryExpr expr) {
		if (expr instanceof RelationalExpr) {
			RelationalExpr relationalExpr = (RelationalExpr) expr;
			// Only the operator is taken from another relation; the operands stay as they are.
			op2 = relationalExpr.op2;
		}
		return this;
	}

	@Override
	public Expr replaceNode(ExpressionHolder holder) {
		return Expr.printer.visit(this, holder);
	}

	@Override
	public Expr expand() {
		// Division rewriting is tried on left first, then on right when left is real, and the
		// resolver handles every other case.
		if (left instanceof DivisionVisitor)
			return ((DivisionVisitor)left).visitPre(this);
		if (left.isReal() && right instanceof DivisionVisitor)
			return ((DivisionVisitor)right).visitPost(this);
		else
			return Expr.resolver.visitTerm(this);
	}

	@Override
	public Precedence precedence() {
		return Precedence.relational;
	}

	@Override
	public boolean isAtomic() {
		return true;
	}

	void resolveOperator() {
		// A symbol that is not in the table leaves op2 null.
		op2 = (RelationOp)RelationalExpr.operators.get(op.toString());
	}
}
