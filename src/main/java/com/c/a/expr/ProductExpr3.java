/*
 * Iterated product over an index variable, with a lower bound, an upper bound, a term and a step
 * held in state inherited from IterativeOperator. Numeric evaluation uses a ProductTerm
 * accumulator. replace and multiply rewrite every part in place when given another expression, and
 * try to simplify or unroll the whole product when given this object itself.
 */
package com.c.a.expr;

import com.cymero.expr.FontStyle;

public class ProductExpr3 extends IterativeOperator {

	public ProductExpr3() {
		// The displayed operator is a constant in normal font style, using the same text that
		// operatorName returns.
		variable = factory.constant("\u220F");
		variable.setStyle(FontStyle.normal);
	}

	@Override
	protected String operatorName() {
		return "\u220F";
	}

	@Override
	SeriesAccumulator newAccumulator() {
		// The accumulator starts at 1.0, the product identity, so a range with no terms evaluates
		// to 1.
		return new ProductTerm(this, this, 1.0D);
	}

	@Override
	public Expr replace(Expr expr) {
		// Replacing itself expands the parts. If the term does not use the index, the bounds are
		// constant and the step is 1, the product collapses to term raised to the count.
		if (expr == this) {
			if (!step.equalsValue(0.0D)) {
				setLower(getLower().expand());
				upperBound = upperBound.expand();
				term = term.expand();
				step = step.expand();
				if (term.isReal() && getLower().isConstant() && upperBound.isConstant() &&
					!term.containsAny(getIndexVariable()) && step.equalsValue(1.0D)) {
					// This is the term count: bounds 2 to 5 with step 1 give (5 - 2) / 1 + 1 = 4,
					// so the result is term raised to 4.
					double d = ((upperBound.value() - getLower().value()) / step.value()) + 1.0D;
					return factory.powerExpr(term, factory.signedConstant(d));
				}
			}
			return this;
		}
		// Any other expression is passed down into all four parts, and this same object is
		// returned.
		setLower(getLower().replace(expr));
		upperBound = upperBound.replace(expr);
		term = term.replace(expr);
		step = step.replace(expr);
		return this;
	}

	@Override
	public Expr replaceRef(ExpressionHolder holder) {
		return Expr.defaults.visit(this, holder);
	}

	@Override
	public Expr replaceNode(ExpressionHolder holder) {
		return Expr.printer.visit(this, holder);
	}

	@Override
	public Expr multiply(Expr expr) {
		if (expr == this || expr == null) {
			// The product is unrolled into explicit factors only for a non-zero step with bounds
			// and step that are structurally constant; a null argument is treated like this.
			if (!step.equalsValue(0.0D) && getLower().isStructurallyConstant() && upperBound.isStructurallyConstant() &&
				step.isStructurallyConstant())
				return expandTerms(Product.class, factory.wrapper("\u22C5"));
			return this;
		}
		setLower(getLower().multiply(expr));
		upperBound = upperBound.multiply(expr);
		term = term.multiply(expr);
		step = step.multiply(expr);
		return this;
	}

	@Override
	public ValueShape getShape() {
		return term.getShape();
	}

	@Override
	public Expr copy() {
		// Each part is copied, including the index variable, so the copy shares no nodes with this
		// product.
		return Expr.factory.productExpr3(getLower().copy(), upperBound.copy(), term.copy(), (Variable)getIndexVariable().copy(), step.copy());
	}
}
