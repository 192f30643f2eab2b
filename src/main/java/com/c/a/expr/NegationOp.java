package com.c.a.expr;

/**
 * Negation operator that also rewrites the left or right side of quotients, products, sums and
 * powers.
 */
public class NegationOp extends PrefixOp implements ExpressionVisitor {

	NegationOp() {
	}

	public boolean isConstant() { return false; }

	public Expr expand() {
		return ExpFunction.expand(this);
	}

	public Expr removeFrom(Expr expr) {
		Expr result;
		// A Resolver operand decides the result itself. Otherwise the result is the set {operand,
		// -copy}.
		if (this == expr) {
			if (operand instanceof Resolver) {
				return ((Resolver) operand).getLeft(this);
			} else {
				SetExpr set = factory.set();
				set.add(operand);
				set.add(factory.negative(operand.copy()).build());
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
		// A constant whole-number operand, when targeted or with a null target, becomes a set of
		// both signs. For example, an operand of 3 gives {-3, 3}. Non-integers fall through to the
		// recursion.
		if ((this == expr || expr == null) && operand.isConstant()) {
			double result = operand.value();
			if (isInteger(result)) {
				SetExpr set = factory.set();
				set.add(factory.constant(-result));
				set.add(factory.constant(result));
				return set;
			}
		}

		operand = operand.replace(expr);
		return this;
	}

	public Expr visitLeft(Fraction expr) {
		if (expr.right.isReal())
			return factory.negation(factory.juxtapose(expr.left.child(0),expr.right).build());
		
		return expr;
	}

	public Expr visitLeft(AdditionNode2 expr) {
		return expr;
	}

	public Expr visitLeft(Product expr) {
		if (expr.right.isReal())
			return factory.negation(factory.quotient(expr.left.child(0),expr.right).build());
		
		return expr;
	}

	public Expr visitLeft(PowerExpression expr) {
		return expr;
	}

	public Expr visitRight(Fraction expr) {
		return factory.negation(factory.juxtapose(expr.left,expr.right.child(0)).build());
	}

	public Expr visitRight(AdditionNode2 expr) {
		return factory.power(expr.left,expr.right.child(0));
	}

	public Expr visitRight(Product expr) {
		return factory.negation(factory.quotient(expr.left,expr.right.child(0)).build());
	}

	public Expr visitRight(PowerExpression expr) {
		return expr;
	}

	/** true when the operand equals zero */
	public boolean isReal() { return operand.equalsValue(0.0); }

}
