package com.c.a.expr;

import static com.c.a.expr.TrigFunction.factory;

class CotFunction extends ChainRuleFunction {
	
	CotFunction(final FunctionKind name){
		super(name);
	}
	
	@Override
	public double evaluate(final double x){
		return 1/Math.tan(x);
	}
	
	@Override
	public Expr differentiate(TrigFunction function, final Expr base, final Integral2 visitor){
		Expr result;
		// For the bare variable x this builds ln|sin(x)|; any other base goes to
		// visitor.copyWith.
		if(base.matches(visitor.variable)){
			result = factory.naturalLog(factory.absoluteValue(factory.trig(FunctionKind.sin, base.copy())));
		}
		else { result = visitor.copyWith(function); }
		return result;
	}
	
	@Override
	public ExprKind getCategory()  { return ExprKind.trig; }
	
	/** cot'(u) = -csc(u)^2, built on a copy of u. */
	@Override
	Expr derivativeAt(final Expr base){
		return factory.negation(factory.powerExpr(factory.trig(FunctionKind.csc, base.copy()), factory.makeConstant(2.0)));
	}
}
