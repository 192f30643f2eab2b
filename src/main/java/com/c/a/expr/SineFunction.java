/*
 * Strategy for the sin kind. It evaluates sine numerically and gives exact values for π and for π
 * over 3, 4 or 6. It also builds the trees TrigFunction requests through accept, multiply and
 * divideBy.
 */
package com.c.a.expr;

import static com.c.a.expr.TrigFunction.factory;

class SineFunction extends ElementaryFunction {
	
	SineFunction(final FunctionKind name){
		super(name);
	}
	
	@Override
	public double evaluate(final double x){
		return Math.sin(x);
	}
	
	@Override
	public Expr simplify(final TrigFunction function, final Expr base){
		  
		
	    	 Expr temp;
	    	 // π gives 0; every other base returns null unless the fraction branch below matches,
	    	 // and TrigFunction.replace then evaluates numerically.
	    	 if(base instanceof PiConstant){
	    		 temp = factory.makeConstant(0.0);
	    	 }
	    	 else{
	    		 // exact values at pi/3, pi/4 and pi/6
	    		 if(base instanceof Fraction && base.child(0) instanceof PiConstant){
	    			 // Compared exactly: π/3 gives sqrt(3)/2, π/4 gives 1/sqrt(2) and π/6 gives
	    			 // 1/2; π/2 falls through to null, and replace then turns its value 1.0 into
	    			 // the constant 1.
	    			 double fractionalPart = base.child(1).value();
	    			 if(fractionalPart == 3){
	    				 return factory.divide(factory.root(factory.makeConstant(2.0),factory.makeConstant(3.0)), factory.makeConstant(2.0)).derive();
	    			 }
	    			 if(fractionalPart == 4){
	    				 return factory.divide(factory.makeConstant(1.0), factory.root(factory.makeConstant(2.0),factory.makeConstant(2.0))).derive();
	    			 }
	    			 if(fractionalPart == 6){
	    				 return factory.divide(factory.makeConstant(1.0), factory.makeConstant(2.0)).derive();
	    			 }
	    		 }
	    		 temp = null;
	    	 }
	    	 return temp;
		}
	
	@Override
	public Expr differentiate(TrigFunction function, final Expr base, final Integral2 visitor){
        Expr result;
                         
        // For the bare variable x this builds -cos(x). Powers c^x or x^c with constant c have no
        // elementary antiderivative and, like anything else, go to visitor.copyWith.
        if( base.matches(visitor.variable) ){
                     result =
                                         factory.negation(factory.trig(FunctionKind.cos, base)).derive();                               
        }
        else { result = visitor.copyWith(function); }
        return result;
  }
	
	@Override
	public Expr differentiatePow(TrigFunction function, final Expr base, final Expr exponent){ 
		// Builds cos(u) times multiply on a copy of the base; the cos node takes the base itself
		// rather than a copy.
		return factory.product(factory.trig(FunctionKind.cos, base), base.copy().multiply(exponent)).derive();
	}
	
	
	/**
	 * The trig category lets TrigFunction.value apply an exponent and lets unwrap move it into a
	 * power node.
	 */
	@Override
	public ExprKind getCategory()  { return ExprKind.trig; }
	
	@Override
	public Expr integratePow(TrigFunction function, final Expr base, final Expr exponent)    {
		// Same as differentiatePow, with divideBy on the copied base.
		return factory.product(factory.trig(FunctionKind.cos,base),base.copy().divideBy(exponent)).derive();
	}
		
	
}
