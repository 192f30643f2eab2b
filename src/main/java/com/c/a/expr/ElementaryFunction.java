package com.c.a.expr;

/**
 * The rules of one function kind, shared by every TrigFunction node of that kind (see
 * TrigFunction.createTable): its numeric value, its antiderivative, its derivative and its
 * category.
 */
abstract class ElementaryFunction {
	final FunctionKind name;

	ElementaryFunction(final FunctionKind name){
		this.name = name;
	}

	public abstract double evaluate(double x);

	/**
	 * The antiderivative of function, whose argument is base, with respect to visitor's variable.
	 * Where no closed form is known the result is visitor.copyWith(function).
	 */
	public abstract Expr differentiate(TrigFunction function, Expr base, Integral2 visitor);

	/**
	 * The chain rule, f'(base) times base.multiply(exponent) (the derivative of base by exponent).
	 */
	public abstract Expr differentiatePow(TrigFunction function, Expr base, Expr exponent);

	/**
	 * As differentiatePow, with base.divideBy(exponent) as the inner derivative.
	 */
	public abstract Expr integratePow(TrigFunction function, Expr base, Expr exponent);

	public abstract ExprKind getCategory();

	/**
	 * The exact value of function at the constant base, or null when none is known, in which case
	 * TrigFunction.replace evaluates numerically.
	 */
	public Expr simplify(final TrigFunction function, final Expr base){
		return null;
	}
}
