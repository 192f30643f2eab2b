package com.c.a.expr;

import static com.c.a.expr.TrigFunction.factory;

class ArcsinFunction2 extends ElementaryFunction {
	
	ArcsinFunction2(final FunctionKind name){
		super(name);
	}
	
	@Override
	public double evaluate(final double x){
		// x = 2 gives asin(0.5) = pi/6. Any x strictly between -1 and 1 gives NaN, since 1/x then
		// exceeds 1 in magnitude.
		return Math.asin(1/x);
	}
	

	@Override
	public Expr differentiate(TrigFunction function, final Expr base, final Integral2 visitor){        
		Expr result;
		// For the bare variable x this builds x*arccos(x) - 2*(1 - x^2); any other base goes to
		// visitor.copyWith.
		if(base.matches(visitor.variable)){
			result = factory.function(FunctionKind.arccos, base.copy());
			result = factory.product(base.copy(), result).derive();
			Expr inverseExtra = factory.times(factory.constant((double)2),factory.subtract(factory.constant((double)1),
					factory.power(base.copy(), factory.constant((double)2))).derive());
			result = factory.subtract(result, inverseExtra).derive();
		}
		else {result = visitor.copyWith(function);}
		return result;
	}
	
	@Override
	public Expr differentiatePow(TrigFunction function, final Expr base, final Expr exponent){
		 return factory.product(factory.divide(factory.constant((double)-1), factory.product(factory.wrap(base.copy()), 
				 factory.times(factory.constant((double)2), factory.subtract(factory.power(base.copy(), factory.constant((double)2)),
						 factory.constant((double)1)).derive())).derive()).derive(),
				 base.copy().multiply(exponent)).derive();
		
	}	
	
	@Override
	public ExprKind getCategory()  { return ExprKind.inv; }
	
	@Override
	public Expr integratePow(TrigFunction function, final Expr base, final Expr exponent){
		 return factory.product(factory.divide(factory.constant(-1),factory.product(factory.wrap(base.copy()), 
				 factory.times(factory.constant(2), factory.subtract(factory.power(base.copy(), factory.constant(2)),
						 factory.constant(1)).derive())).derive()).derive(),
						 base.copy().divideBy(exponent)).derive();
	}
	
	
}
