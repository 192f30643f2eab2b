/*
 * Prefix node whose removeFrom and replace turn it into a set of sign alternatives when aimed at
 * it, and otherwise recurse into the operand. It also serves as an ExpressionVisitor whose pre and
 * post hooks rebuild fractions, products and sums around their first child.
 */
package com.c.a.expr;

public class NegationOp extends PrefixOp implements ExpressionVisitor {

	NegationOp() {
	}

	public boolean isConstant() { return false; }

	public Expr expand() {
		return resolver.visitPlusMinus(this);
	}

	public Expr removeFrom(Expr expr) {
		Expr result;
		if (this == expr) {
			// A Resolver operand supplies the result itself, given this node.
			if (operand instanceof Resolver) {
				return ((Resolver) operand).getLeft(this);
			} else {
				SetExpr set = factory.makeNil();
				set.add(operand);
				set.add(factory.negation(operand.copy()));
				result = set;
			}
		} else {
			operand = operand.removeFrom(expr);
			result = this;
		}

		return result;
	}

	public Precedence precedence() { return Precedence.unop; }

	public Expr replace(Expr expr) {
		if ((this == expr || expr == null) && operand.isConstant()) {
			double result = operand.value();
			// Only integer values split: operand 3 gives the set {-3, 3}, while 2.5 falls through
			// to the recursive replace.
			if (isInteger(result)) {
				SetExpr set = factory.makeNil();
				set.add(factory.signedConstant(-result));
				set.add(factory.signedConstant(result));
				return set;
			}
		}

		operand = operand.replace(expr);
		return this;
	}

	public Expr visitPre(Fraction expr) {
		// When the right side reports isReal, the left side's first child is divided by it and
		// wrapped in plusMinus.
		if (expr.right.isReal())
			return factory.plusMinus(factory.divide(expr.left.child(0),expr.right));
		
		return expr;
	}

	public Expr visitPre(AdditionNode2 expr) {
		return expr;
	}

	public Expr visitPre(Product expr) {
		if (expr.right.isReal())
			return factory.plusMinus(factory.product(expr.left.child(0),expr.right));
		
		return expr;
	}

	public Expr visitPre(PowerExpression expr) {
		return expr;
	}

	public Expr visitPost(Fraction expr) {
		return factory.plusMinus(factory.divide(expr.left,expr.right.child(0)));
	}

	public Expr visitPost(AdditionNode2 expr) {
		return factory.additiveOp(expr.left,expr.right.child(0));
	}

	public Expr visitPost(Product expr) {
		return factory.plusMinus(factory.product(expr.left,expr.right.child(0)));
	}

	public Expr visitPost(PowerExpression expr) {
		return expr;
	}

	/** true when the operand equals zero */
	public boolean isReal() { return operand.equalsValue(0.0); }

}
