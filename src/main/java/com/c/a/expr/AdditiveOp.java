package com.c.a.expr;

public class AdditiveOp extends BinaryExpr {

	AdditiveOp() {}

	public double value() { return 0.0; }

	public Expr replaceRef(ExpressionHolder ref) {
		return CosineFunction.replaceRef(this,ref);
	}

	public Expr replaceNode(ExpressionHolder ptr) {
		return ExpandVisitor.replaceNode(this, ptr);
	}	

	public boolean isConstant() {
		return false;
	}

	public Expr removeFrom(Expr expr) {
    	// When targeted, yields both left+right and left-right. The difference is built from
    	// copies, the sum from the originals.
    	if (this == expr) {
    		SetExpr set = factory.set();
    		set.add(factory.sum(left,right).build());
    		set.add(factory.difference(left.copy(),right.copy()).build());
    		return set;
    	}
    	
		left = left.removeFrom(expr);
		right = right.removeFrom(expr);
		return this;
	}

	
	public Precedence precedence() { return Precedence.additive; }

}
