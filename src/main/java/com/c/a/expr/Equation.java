/*
 * Equation keeps two sides under one operator and changes them in place: solve, withSign and the
 * three solve variants each rewrite both sides the same way and return this same node. value gives
 * a truth value, 1 when both sides evaluate to the same double and 0 otherwise. replaceRef and
 * replaceNode work through a comparison node built by the factory and then rebuild an Equation
 * from whatever that comparison turns into. toSystem hands both sides to EquationSystem.of.
 */
package com.c.a.expr;

public class Equation extends BinaryExpr implements Solvable {

	@Override
	public Expr solve() throws ExprException {
		// Each side is wrapped, solved and unwrapped again; the cast requires the wrapper's solve
		// to return a FormulaWrapper.
		left = ((FormulaWrapper) factory.formulaWrapper(left).solve()).inner;
		right = ((FormulaWrapper) factory.formulaWrapper(right).solve()).inner;
		return this;
	}

	@Override
	public double value() {
		return (left.value() == right.value() ? 1 : 0);
	}

	@Override
	public Expr replaceRef(ExpressionHolder renameVisitor) {
		// When the holder already points at this node, it is returned as is and the rewrite stops
		// here.
		if (renameVisitor.expression == this)
			return this;
		Expr expr = factory.comparison(op.toString(), left, right).replaceRef(renameVisitor);
		Equation equation;
		// If the rewritten comparison is still relational, its operator and sides carry over;
		// otherwise the whole result becomes one side and is compared with 0.
		if (expr instanceof RelationalExpr) {
			RelationalExpr relational = (RelationalExpr) expr;
			equation = factory.equation(relational.op.toString(), relational.left, relational.right);
		} else
			equation = factory.equation(op.toString(), expr, factory.makeConstant(0));
		return equation;
	}

	@Override
	public Expr withSign(boolean negate) {
		left = left.withSign(negate);
		right = right.withSign(negate);
		return this;
	}

	@Override
	public Expr replaceNode(ExpressionHolder childRenameVisitor) {
		if (childRenameVisitor.expression == this)
			return this;
		Expr expr = factory.comparison(op.toString(), left, right).replaceNode(childRenameVisitor);
		Equation equation;
		if (expr instanceof RelationalExpr) {
			RelationalExpr relational = (RelationalExpr) expr;
			equation = factory.equation(relational.op.toString(), relational.left, relational.right);
		} else
			equation = factory.equation(op.toString(), factory.makeConstant(0), expr);
		return equation;
	}

	@Override
	public Precedence precedence() {
		return Precedence.equation;
	}

	@Override
	public boolean isSubsetOf(Expr rhs) {
		// True only when the left side does not contain rhs and the right side is itself a subset
		// of rhs.
		return !left.containsSub(rhs) && right.isSubsetOf(rhs);
	}

	@Override
	public Expr solveRight(Expr rhs) {
		left = Rewrites.applyInverseUntilStable(left, rhs);
		right = Rewrites.applyInverseUntilStable(right, rhs);
		return this;
	}

	@Override
	public Expr solveLeft(Expr rhs) {
		left = Rewrites.applyUntilStable(left, rhs);
		right = Rewrites.applyUntilStable(right, rhs);
		return this;
	}

	@Override
	public Expr solveFor(Expr rhs) {
		left = Rewrites.parenthesize(left, rhs);
		right = Rewrites.parenthesize(right, rhs);
		return this;
	}

	public boolean hasEqualsOperator() {
		return op.name.equals("=");
	}

	public EquationSystem toSystem() throws ExprException {
		EquationSystem list = EquationSystem.of(left, right);
		return list;
	}
}
