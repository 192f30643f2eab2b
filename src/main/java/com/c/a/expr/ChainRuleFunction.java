package com.c.a.expr;

import static com.c.a.expr.TrigFunction.factory;

/**
 * An elementary function whose derivative is one expression in its argument: both chain rules
 * multiply that derivative by the inner derivative of the argument.
 */
abstract class ChainRuleFunction extends ElementaryFunction {

	ChainRuleFunction(final FunctionKind name){
		super(name);
	}

	@Override
	public Expr differentiatePow(TrigFunction function, final Expr base, final Expr exponent){
		return factory.product(derivativeAt(base), base.copy().multiply(exponent)).derive();
	}

	@Override
	public Expr integratePow(TrigFunction function, final Expr base, final Expr exponent){
		return factory.product(derivativeAt(base), base.copy().divideBy(exponent)).derive();
	}

	/** f'(u), built on copies of u. */
	abstract Expr derivativeAt(Expr base);
}
