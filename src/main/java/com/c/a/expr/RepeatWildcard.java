/*
 * Ellipsis pattern that OptionalPattern binds to a whole binary expression and one matched
 * operand, so the rest can be derived from them. A product is divided by the operand, and any
 * other operation resolves the operand out.
 */
package com.c.a.expr;

public class RepeatWildcard extends PatternVariable {

	public RepeatWildcard() {
		super();
		kind = KIND_ELLIPSIS;
		name = factory.constant("...");
	}

	public BinaryExpr operation;
	public Expr operand;
	
	private Expr computeMatch() {
		if (operation instanceof Product)
			return operation.divide(operand);
		else {
			ExprEntry dst = new ExprEntry();
			return operation.resolve(operand,dst);
		}
	}
	
	public boolean bind(BinaryExpr operation,Expr operand) {
		this.operation = operation;
		this.operand = operand;
		binding.expression = operation;
		return true;
	}

	public Expr replaceInPlace(ExpressionHolder ref) {
		return (operation != null) ? computeMatch() : this;
	}

	public ExpressionHolder getBinding2() { 
		// The remainder is computed only when an operation is recorded and the holder is empty.
		if (operation != null) {
			if (binding.expression == null)
				binding.expression = computeMatch();
		}
		
		return binding;
	}
	
	public Expr copy() { return copy5(); }

	
	public RepeatWildcard copy5() {
		RepeatWildcard copy = new RepeatWildcard();
		// The copy refers to the same operation and operand.
		copy.operation = operation;
		copy.operand = operand;
		if (binding != null) 
			copy.binding = new ExpressionHolder(binding.expression);
		return copy;
	}
	
}
