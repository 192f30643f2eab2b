package com.c.a.expr;

public class Equation extends BinaryExpr implements Solvable {

	@Override
	public Expr reduceToValue() throws ExprException {
		// Each side is reduced inside a FormulaWrapper, and its inner result replaces that side.
		left = ((FormulaWrapper) ExprTriple.wrap(left).reduceToValue()).inner;
		right = ((FormulaWrapper) ExprTriple.wrap(right).reduceToValue()).inner;
		return this;
	}

	@Override
	public double value() {
		// Exact double comparison: 1 when both sides evaluate equal, else 0.
		return (left.value() == right.value() ? 1 : 0);
	}

	@Override
	public Expr replaceRef(DiffTarget renameVisitor) {
		// A visitor aimed at this equation leaves it unchanged.
		if (renameVisitor.expression == this)
			return this;
		Expr expr = ExprTriple.relation(op.toString(), left, right).replaceRef(renameVisitor);
		Equation equation;
		// The result is turned back into an Equation. If it is no longer relational, it becomes
		// expr = 0 here but 0 = expr in replaceNode.
		if (expr instanceof RelationalExpr) {
			RelationalExpr relational = (RelationalExpr) expr;
			equation = ExprTriple.equation(relational.op.toString(), relational.left, relational.right);
		} else
			equation = ExprTriple.equation(op.toString(), expr, ExprTriple.constant(0));
		return equation;
	}

	@Override
	public Expr withSign(boolean negate) {
		left = left.withSign(negate);
		right = right.withSign(negate);
		return this;
	}

	@Override
	public Expr replaceNode(DiffTarget childRenameVisitor) {
		if (childRenameVisitor.expression == this)
			return this;
		Expr expr = ExprTriple.relation(op.toString(), left, right).replaceNode(childRenameVisitor);
		Equation equation;
		if (expr instanceof RelationalExpr) {
			RelationalExpr relational = (RelationalExpr) expr;
			equation = ExprTriple.equation(relational.op.toString(), relational.left, relational.right);
		} else
			equation = ExprTriple.equation(op.toString(), ExprTriple.constant(0), expr);
		return equation;
	}

	@Override
	public Precedence precedence() {
		return Precedence.equation;
	}

	@Override
	public boolean isSubsetOf(Expr rhs) {
		return !left.containsSub(rhs) && right.isSubsetOf(rhs);
	}

	@Override
	public Expr addTerm(Expr rhs) {
		left = Rewrites.replaceSubtree(left, rhs);
		right = Rewrites.replaceSubtree(right, rhs);
		return this;
	}

	@Override
	public Expr subtractTerm(Expr rhs) {
		left = Rewrites.replaceSubtree(left, rhs);
		right = Rewrites.replaceSubtree(right, rhs);
		return this;
	}

	@Override
	public Expr multiplyTerm(Expr rhs) {
		left = Rewrites.replaceFactor(left, rhs);
		right = Rewrites.replaceFactor(right, rhs);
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
