/*
 * Binary node that, when removeFrom targets it, becomes a set holding the sum and the difference
 * of its operands; for any other target it recurses into both sides.
 */
package com.c.a.expr;

public class AdditiveOp extends BinaryExpr {

	AdditiveOp() {}

	public double value() { return 0.0; }

	public Expr replaceRef(ExpressionHolder ref) {
		return defaults.visit(this,ref);
	}

	public Expr replaceNode(ExpressionHolder ptr) {
		return printer.visit(this, ptr);
	}	

	public boolean isConstant() {
		return false;
	}

	public Expr removeFrom(Expr expr) {
    	if (this == expr) {
    		SetExpr set = factory.makeNil();
    		set.add(factory.addition(left,right).derive());
    		// The difference is built from operand copies, so the two alternatives don't hold the
    		// same nodes.
    		set.add(factory.subtraction(left.copy(),right.copy()).derive());
    		return set;
    	}
    	
		left = left.removeFrom(expr);
		right = right.removeFrom(expr);
		return this;
	}

	
	public Precedence precedence() { return Precedence.additive; }

}
