/*
 * Accumulates a product: each accepted value multiplies the running value, which the constructor
 * seeds.
 */
package com.c.a.expr;

class ProductTerm extends SeriesAccumulator {

	final ProductExpr3 owner;

	ProductTerm(ProductExpr3 product, IterativeOperator series, double d) {
		super(series, d);
		owner = product;
	}

	@Override
	void accept(double d) {
		value *= d;
	}
}
