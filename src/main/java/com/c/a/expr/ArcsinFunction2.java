/*
 * Strategy that TrigFunction's table registers for the arccsc kind, evaluating arcsin(1/x).
 * TrigFunction hands it itself, its base and the call's argument from accept, multiply and
 * divideBy.
 */
package com.c.a.expr;

import static com.c.a.expr.TrigFunction.factory;

class ArcsinFunction2 extends ElementaryFunction {
	
	ArcsinFunction2(final FunctionKind name){
		super(name);
	}
	
	@Override
	public double evaluate(final double x){
		// x = 2 gives asin(0.5) ≈ 0.5236; any |x| < 1, including 0, gives NaN because 1/x then
		// lies outside [-1, 1].
		return Math.asin(1/x);
	}
	

	@Override
	public Expr differentiate(TrigFunction function, final Expr base, final Integral2 visitor){        
		Expr result;
		// For the bare variable x this builds x*arccsc(x) + ln(|x| + sqrt(x^2 - 1)); any other base
		// goes to visitor.copyWith.
		if(base.matches(visitor.variable)){
			result = factory.trig(FunctionKind.arccsc, base.copy());
			result = factory.product(base.copy(), result).derive();
			Expr inverseExtra = factory.root(factory.makeConstant(2.0),factory.subtraction(factory.powerExpr(base.copy(), factory.makeConstant(2.0)),
					factory.makeConstant(1.0)).derive());
			inverseExtra = factory.naturalLog(factory.addition(factory.absoluteValue(base.copy()), inverseExtra).derive());
			result = factory.addition(result, inverseExtra).derive();
		}
		else {result = visitor.copyWith(function);}
		return result;
	}
	
	@Override
	public Expr differentiatePow(TrigFunction function, final Expr base, final Expr exponent){
		 // Builds -1/(|u|*sqrt(u^2 - 1)) times multiply on a copy of the base; apart from the sign
		 // it matches the arcsec strategy.
		 return factory.product(factory.divide(factory.signedConstant(-1.0), factory.product(factory.absoluteValue(base.copy()), 
				 factory.root(factory.makeConstant(2.0), factory.subtraction(factory.powerExpr(base.copy(), factory.makeConstant(2.0)),
						 factory.makeConstant(1.0)).derive())).derive()).derive(),
				 base.copy().multiply(exponent)).derive();
		
	}	
	
	/**
	 * Reporting inv makes TrigFunction.isTrig false, so value ignores any exponent and unwrap
	 * leaves that exponent on the node.
	 */
	@Override
	public ExprKind getCategory()  { return ExprKind.inv; }
	
	@Override
	public Expr integratePow(TrigFunction function, final Expr base, final Expr exponent){
		 // Same factor as differentiatePow, with divideBy applied to the copied base.
		 return factory.product(factory.divide(factory.signedConstant(-1.0),factory.product(factory.absoluteValue(base.copy()), 
				 factory.root(factory.makeConstant(2), factory.subtraction(factory.powerExpr(base.copy(), factory.makeConstant(2)),
						 factory.makeConstant(1)).derive())).derive()).derive(),
						 base.copy().divideBy(exponent)).derive();
	}
	
	
}
