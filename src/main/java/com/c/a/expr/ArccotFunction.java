/*
 * Strategy for the arccot kind. It evaluates atan(1/x) numerically and builds the trees
 * TrigFunction asks for from accept, multiply and divideBy.
 */
package com.c.a.expr;

import static com.c.a.expr.TrigFunction.factory;

class ArccotFunction extends ElementaryFunction {
	
	ArccotFunction(FunctionKind name){
		super(name);		
	}
	
	@Override
	public double evaluate(final double x){
		// x = 1 gives π/4 and x = -1 gives -π/4; x = 0 makes 1/x infinite, giving π/2, and -0.0
		// gives -π/2.
		return Math.atan(1/x);
	}
	
	@Override
	public Expr differentiate(TrigFunction function, final Expr base, final Integral2 visitor){
		  Expr productRule;
		  // For the bare variable this builds x*arccot(x) - (1/2)*(-(1 + x^2)), with the product
		  // using the function node itself; any other base goes to visitor.copyWith.
		  if(base.matches(visitor.variable)){
			  productRule = 
					  factory.product(base.copy(), function).derive();
			  final Expr half = factory.divide(factory.makeConstant(1), factory.makeConstant(2));
			  final Expr negatedSum = factory.negation(factory.addition(factory.makeConstant(1),factory.powerExpr(base.copy(),factory.makeConstant(2)).derive()));
			  productRule = factory.subtraction(productRule, factory.product(half, negatedSum).derive()).derive();
		  }
		  else { productRule = visitor.copyWith(function); }
		  return productRule;
	 }
	
	@Override
	public Expr differentiatePow(TrigFunction trig,final Expr base, final Expr exponent){
		// The result is -1/(1 + u^2) times multiply on a copy of the base; the scaled part uses
		// that copy, while the denominator uses the base itself.
		final Expr scaled = base.copy().multiply(exponent);
		final Expr denominator = factory.addition(factory.makeConstant(1),factory.powerExpr(base, factory.makeConstant(2.0)).derive()).derive();
		return factory.product(factory.divide(factory.signedConstant(-1.0), denominator).derive(),
				scaled).derive();
		
	}	
	
	@Override
	public ExprKind getCategory()  { return ExprKind.inv; }
	
	@Override
	public Expr integratePow(TrigFunction function, final Expr base, final Expr exponent){
		// Same as differentiatePow, with divideBy in place of multiply on the copied base.
		final Expr scaled = base.copy().divideBy(exponent);
		final Expr denominator = factory.addition(factory.makeConstant(1),factory.powerExpr(base, factory.makeConstant(2.0)).derive()).derive();
		return factory.product(factory.divide(factory.signedConstant(-1.0), denominator).derive(),
				scaled).derive();
	}
	
	
	
	
}
