package com.c.a.expr;

import static com.c.a.expr.TrigFunction.factory;

class CscFunction extends ChainRuleFunction {
	
	CscFunction(final FunctionKind name){
		super(name);
	}
	
	@Override
	public double evaluate(final double x){
		return 1/Math.sin(x);
	}
	
	@Override
	public Expr differentiate(TrigFunction function, final Expr base, final Integral2 visitor){
		Expr result;
		// For the bare variable x this builds -ln|csc(x) + cot(x)|; any other base goes to
		// visitor.copyWith.
		if(base.matches(visitor.variable)){
			result = factory.negation(factory.naturalLog(factory.absoluteValue(factory.addition(factory.trig(FunctionKind.csc, base.copy()),
					factory.trig(FunctionKind.cot, base.copy())))));
		}
		else { result = visitor.copyWith(function); }
		return result;
	}
	
	@Override
	public ExprKind getCategory()  { return ExprKind.trig; }
	
	/** csc'(u) = -csc(u)*cot(u), built on a copy of u. */
	@Override
	Expr derivativeAt(final Expr base){
		return factory.negation(factory.product(factory.trig(FunctionKind.csc, base.copy()), factory.trig(FunctionKind.cot, base.copy())));
	}
}
