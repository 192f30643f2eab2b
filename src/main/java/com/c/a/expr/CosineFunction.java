/*
 * Strategy for the cos kind. It evaluates cosine numerically and supplies exact values for a few
 * multiples of π. It also builds the trees TrigFunction requests through accept, multiply and
 * divideBy.
 */
package com.c.a.expr;

import static com.c.a.expr.TrigFunction.factory;

class CosineFunction extends ElementaryFunction{
	
	CosineFunction(final FunctionKind name){
		super(name);
	}
	
	@Override
	public double evaluate(final double x){
		return Math.cos(x);
	}
	
	/**
	 * The trig category lets TrigFunction.value raise the result to an exponent, and lets unwrap
	 * move that exponent into a separate power node.
	 */
	@Override
	public ExprKind getCategory()              { return ExprKind.trig; }
			
	@Override
	public Expr simplify(TrigFunction function, final Expr base){
		Expr result;
		// π gives -1; every other base returns null unless the fraction branch below matches, and
		// TrigFunction.replace then falls back to numeric evaluation.
		if(base instanceof PiConstant) {
			result = factory.signedConstant(-1.0);
		}
		else {
			// exact values at pi/3, pi/4 and pi/6
			if (base instanceof Fraction && base.child(0) instanceof PiConstant) {
				// The denominator is compared exactly, so 3.0 matches and 3.0000001 does not: π/3
				// gives 1/2, π/4 gives 1/sqrt(2) and π/6 gives sqrt(3)/2, while π/5 returns null.
				double _constant = base.child(1).value();            
				if (_constant == 3){
					return factory.divide(factory.makeConstant(1.0),factory.makeConstant(2.0)).derive();
				}
				if (_constant == 4){
					return factory.divide(factory.makeConstant(1.0), factory.root(factory.makeConstant(2.0),factory.makeConstant(2.0))).derive();
				}
				if (_constant == 6){
					return factory.divide(factory.root(factory.makeConstant(2.0),factory.makeConstant(3.0)),factory.makeConstant(2.0)).derive();
				}
			}
			result = null;
		}
		return result;
	}
	
@Override
public Expr differentiate(TrigFunction function, final Expr base, final Integral2 visitor){
	Expr result;
                
		// For the bare variable x this builds sin(x). Powers c^x or x^c with constant c have no
		// elementary antiderivative and, like anything else, go to visitor.copyWith.
		if(base.matches(visitor.variable)){
			result = factory.trig(FunctionKind.sin, base);                        
	}
	else { result = visitor.copyWith(function); }

 return result;
}

@Override
public Expr differentiatePow(TrigFunction trig, final Expr base, final Expr exponent){
	// Builds -sin(u) times multiply on a copy of the base with the same argument.
	return factory.product(factory.negation(factory.trig(FunctionKind.sin, base)), base.copy().multiply(exponent)).derive();
}

@Override
public Expr integratePow(TrigFunction trig, final Expr base, final Expr exponent){
	// Same as differentiatePow, but with divideBy on the copied base.
	return factory.product(factory.negation(factory.trig(FunctionKind.sin, base)), base.copy().divideBy(exponent)).derive();
}

}
