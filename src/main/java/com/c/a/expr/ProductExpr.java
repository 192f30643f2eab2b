/*
 * A product node. replace, with itself or null as the argument, simplifies the product. It first
 * offers the product to a left OperandRewriter, then to a right one, and otherwise expands it. Any
 * other argument is passed down into both operands. evaluate multiplies two indexed operands
 * through Matrix.multiply. expand first expands both operands in place and then offers the product
 * to any rewriter operand, left first.
 */
package com.c.a.expr;

/**
 * BinaryExpr that represents a product of two subexpressions.
 */
public class ProductExpr extends BinaryExpr {

	ProductExpr() {
	}
	
	@Override
    public Expr replace(Expr e) {
		Expr result = this;

		if ((e == this) || (e == null)) {
			result = left instanceof OperandRewriter ? ((OperandRewriter) left).simplifyLeft(this)
				: ((right instanceof OperandRewriter) ? ((OperandRewriter) right).simplifyRight(this) : expand());

		} else {

			left = left.replace(e);
			right = right.replace(e);
		}

		return result;
	}

	@Override
	public Expr evaluate() {
		Expr result = this;

		if ((left instanceof IndexedExpr) && (right instanceof IndexedExpr)) {
			result = Matrix.multiply((IndexedExpr) left, (IndexedExpr) right);
		}

		return result;
	}

	@Override
	public Expr expand() {
		Expr result = this;

		left = left.expand();
		right = right.expand();

		if (left instanceof OperandRewriter) {
			result = ((OperandRewriter) left).simplifyLeft(this);

		} else if (right instanceof OperandRewriter) {
			result = ((OperandRewriter) right).simplifyRight(this);
		}

		return result;
	}

	@Override
	public com.c.a.expr.Precedence precedence() {
		return Precedence.multiplicative;
	}
}
