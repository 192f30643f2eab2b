package com.c.a.expr;

import static com.c.a.expr.TrigFunction.factory;

class SecFunction extends ChainRuleFunction {
	
	SecFunction(final FunctionKind name){
		super(name);
	}
	
	@Override
	public double evaluate(final double x){
		return 1/Math.cos(x);
	}
	
	@Override
	public Expr differentiate(TrigFunction function, final Expr base, final Integral2 visitor){
		Expr result;
		// For the bare variable x this builds ln|sec(x) + tan(x)|; any other base goes to
		// visitor.copyWith.
		if(base.matches(visitor.variable)){
			result = factory.naturalLog(factory.absoluteValue(factory.addition(factory.trig(FunctionKind.sec, base.copy()),
					factory.trig(FunctionKind.tan, base.copy()))));
		}
		else { result = visitor.copyWith(function); }
		return result;
	}
	
	@Override
	public ExprKind getCategory()  { return ExprKind.trig; }
	
	/** sec'(u) = sec(u)*tan(u), built on a copy of u. */
	@Override
	Expr derivativeAt(final Expr base){
		return factory.product(factory.trig(FunctionKind.sec, base.copy()), factory.trig(FunctionKind.tan, base.copy()));
	}
}
