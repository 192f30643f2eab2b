package com.c.a.expr;

/**
 * Class that represents
 * a value x rounded up to the nearest integer, drawn between ceiling delimiters.
 */
class CeilingFunction extends ExprTriple {

	public CeilingFunction() {
		super();

		leftPart = new Delimiter(DelimiterType.ltCeil);
		rightPart = new Delimiter(DelimiterType.rtCeil);
	}

	@Override
	public double value() {

		// Rounds toward positive infinity: 2.1 gives 3.0 and -2.1 gives -2.0.
		return Math.ceil(operand.value());
	}

	@Override
	public Expr replace(Expr e) {
		// Folds to a constant only when the operand is constant. Otherwise the operand is left
		// as it is.
		return operand.isConstant() ? factory.signedConstant(value()) : this;
	}
}
