package com.c.a.expr;

import com.cymero.expr.FontStyle;

/**
 * Product operator drawn with the ∏ sign. Its accumulator starts at 1.0, so an empty product gives
 * 1.
 */
public class ProductExpr3 extends IterativeOperator {

	public ProductExpr3() {
		variable = factory.createSymbol("\u220F");
		variable.setStyle(FontStyle.normal);
	}

	@Override
	protected String operatorName() {
		return "\u220F";
	}

	@Override
	SeriesAccumulator newAccumulator() {
		return new ProductTerm(this, this, 1.0D);
	}

	@Override
	public Expr replace(Expr expr) {
		// Replacing itself expands the parts. If the term does not use the index, the bounds are
		// constant and the step is 1, the product collapses to Term raised to the count.
		if (expr == this) {
			// A zero step is left unexpanded, so the count below never divides by zero.
			if (!Step.equalsValue(0.0D)) {
				setLower(getLower().expand());
				Upper = Upper.expand();
				Term = Term.expand();
				Step = Step.expand();
				if (Term.isReal() && getLower().isConstant() && Upper.isConstant() &&
					!Term.containsAny(getIndexVariable()) && Step.equalsValue(1.0D)) {
					// Lower 1, upper 4, step 1: (4-1)/1 + 1 = 4, giving Term^4.
					double d = ((Upper.value() - getLower().value()) / Step.value()) + 1.0D;
					return factory.createPower(Term, factory.createNumber(d));
				}
			}
			return this;
		}
		setLower(getLower().replace(expr));
		Upper = Upper.replace(expr);
		Term = Term.replace(expr);
		Step = Step.replace(expr);
		return this;
	}

	@Override
	public Expr replaceRef(ExpressionHolder holder) {
		return Expr.defaults.replaceRef(this, holder);
	}

	@Override
	public Expr replaceNode(ExpressionHolder holder) {
		return Expr.printer.replaceNode(this, holder);
	}

	@Override
	public Expr multiply(Expr expr) {
		// Passing itself or null expands into explicit factors joined by ⋅. This happens only for
		// a nonzero step with structurally constant bounds.
		if (expr == this || expr == null) {
			if (!Step.equalsValue(0.0D) && getLower().isStructurallyConstant() && Upper.isStructurallyConstant() &&
				Step.isStructurallyConstant())
				return expandTerms(Product.class, factory.createLayout("\u22C5"));
			return this;
		}
		// Any other argument is pushed into all four parts.
		setLower(getLower().multiply(expr));
		Upper = Upper.multiply(expr);
		Term = Term.multiply(expr);
		Step = Step.multiply(expr);
		return this;
	}

	@Override
	public ValueShape getShape() {
		return Term.getShape();
	}

	@Override
	public Expr copy() {
		return Expr.factory.createProductExpr(getLower().copy(), Upper.copy(), Term.copy(), (Variable)getIndexVariable().copy(), Step.copy());
	}
}
