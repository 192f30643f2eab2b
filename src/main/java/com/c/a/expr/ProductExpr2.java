/*
 * A scalar product whose value and evaluation both go through expand. expand expands both sides
 * and lets a ReducibleVisitor operand rewrite the node: the left one through visitPre first,
 * otherwise the right one through visitPost. With neither, it falls back to a plain Product.
 * replaceRef and replaceNode give back the operands in swapped order when the holder points at
 * right or left.
 */
package com.c.a.expr;

public class ProductExpr2 extends BinaryExpr {

	@Override
	public Precedence precedence() { return Precedence.multiplicative; }

	
	@Override
	public Expr replaceRef(ExpressionHolder holder) {
		return holder.expression == right ? factory.productExpr(right, left) : this;
	}
	
	@Override
	public Expr replaceNode(ExpressionHolder holder) {
		return holder.expression == left ? factory.productExpr(right, left) : this;
	}
	@Override
	public ValueShape getShape() { return ValueShape.scalar; }
	@Override
	public Expr attach(BinaryExpr element) {
		Product f = factory.product(left, right);
		return f.attach(f);
	}

	@Override
	public double value() {
		return expand().value();
	}
	
	@Override
	public Expr evaluate() {
		Expr l = left.evaluate();
		Expr r = right.evaluate();
		return factory.productExpr(l, r).expand();
	}
	
	@Override
	public Expr expand() {
		left = left.expand();
		right = right.expand();
		return left instanceof ReducibleVisitor ? ((ReducibleVisitor)left).visitPre(this) :
			right instanceof ReducibleVisitor ? ((ReducibleVisitor)right).visitPost(this) :
			factory.product(left, right);
	}

	}
