/*
 * Numeric and symbolic strategy that TrigFunction's table registers for the arcsec kind. It
 * evaluates arccos(1/x) and builds expression trees through the shared factory. TrigFunction
 * passes itself, its base and the call's argument to these methods from accept, multiply and
 * divideBy.
 */
package com.c.a.expr;

import static com.c.a.expr.TrigFunction.factory;

class ArccosFunction2 extends ElementaryFunction {
	
	ArccosFunction2(final FunctionKind name){
		super(name);
	}
	
	@Override
	public double evaluate(final double x){
		// Gives NaN when |x| < 1, including 0, because 1/x then lies outside [-1, 1]; x = 2 gives
		// acos(0.5) ≈ 1.0472.
		return Math.acos(1/x);
	}
	

	@Override
	public Expr differentiate(TrigFunction function, final Expr base, final Integral2 visitor){        
		Expr result;
		// For the bare variable this builds x*arccos(1/x) - (-(x + sqrt(x^2 - 1))); any other base
		// goes to visitor.copyWith.
		if(base.matches(visitor.variable)){
			result = factory.trig(FunctionKind.arccos, factory.divide(factory.makeConstant(1.0), base.copy()).derive());
			result = factory.product(base.copy(), result).derive();
			Expr inverseExtra = factory.root(factory.makeConstant(2.0),factory.subtraction(factory.powerExpr(base.copy(), factory.makeConstant(2.0)),
					factory.makeConstant(1.0)).derive());
			inverseExtra = factory.addition(base.copy(), inverseExtra).derive();
			inverseExtra = factory.negation(inverseExtra);
			result = factory.subtraction(result, inverseExtra).derive();
		}
		else {result = visitor.copyWith(function);}
		return result;
	}
	
	@Override
	public Expr differentiatePow(TrigFunction function, final Expr base, final Expr exponent){
		 // Builds 1/(|u|*sqrt(u^2 - 1)) times the result of multiply on a copy of the base with
		 // the same argument, so the call carries on down into the base.
		 return factory.product(factory.divide(factory.makeConstant(1.0), factory.product(factory.absoluteValue(base.copy()), 
				 factory.root(factory.makeConstant(2.0), factory.subtraction(factory.powerExpr(base.copy(), factory.makeConstant(2.0)),
						 factory.makeConstant(1.0)).derive())).derive()).derive(),
				 base.copy().multiply(exponent)).derive();
		
	}	
	
	@Override
	public ExprKind getCategory()  { return ExprKind.inv; }
	
	@Override
	public Expr integratePow(TrigFunction function, final Expr base, final Expr exponent){
		 // Same factor as differentiatePow, but the base part comes from divideBy with the
		 // argument instead of multiply.
		 return factory.product(factory.divide(factory.makeConstant(1),factory.product(factory.absoluteValue(base.copy()), 
				 factory.root(factory.makeConstant(2), factory.subtraction(factory.powerExpr(base.copy(), factory.makeConstant(2)),
						 factory.makeConstant(1)).derive())).derive()),
						 base.copy().divideBy(exponent)).derive();
	}
	
	
}
