/*
 * Reads list elements as values: low is the element's numeric value, high is its index.
 */
package com.c.a.expr;

class ElementView implements ValueProvider {

	final ExprList owner;

	ElementView(ExprList owner) {
		this.owner = owner;
	}

	@Override
	public double getLow(int index) {
		return owner.getOperand(index).value();
	}

	@Override
	public double getHigh(int index) {
		return index;
	}

}
