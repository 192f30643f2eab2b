package com.c.a.expr;

import static com.c.a.expr.TrigFunction.factory;

class TanFunction extends ChainRuleFunction {
	
	TanFunction(final FunctionKind name){
		super(name);
	}
	
	@Override
	public double evaluate(final double x){
		return Math.tan(x);
	}
	
	@Override
	public Expr differentiate(TrigFunction function, final Expr base, final Integral2 visitor){
		Expr result;
		// For the bare variable x this builds -ln|cos(x)|; any other base goes to
		// visitor.copyWith.
		if(base.matches(visitor.variable)){
			result = factory.negation(factory.naturalLog(factory.absoluteValue(factory.trig(FunctionKind.cos, base.copy()))));
		}
		else { result = visitor.copyWith(function); }
		return result;
	}
	
	@Override
	public ExprKind getCategory()  { return ExprKind.trig; }
	
	/** tan'(u) = sec(u)^2, built on a copy of u. */
	@Override
	Expr derivativeAt(final Expr base){
		return factory.powerExpr(factory.trig(FunctionKind.sec, base.copy()), factory.makeConstant(2.0));
	}
}
