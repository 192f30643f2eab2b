/*
 * Strategy for the exp kind. It evaluates e^x numerically and, for symbolic work, rebuilds itself
 * as the power e^base.
 */
package com.c.a.expr;

import static com.c.a.expr.TrigFunction.factory;

class ExpFunction extends ElementaryFunction{
	
	ExpFunction(final FunctionKind name){
		super(name);
	}
	
	@Override
	public double evaluate(final double x){
		return Math.exp(x);
	}
	

	@Override
	public Expr differentiate(TrigFunction function, final Expr base, final Integral2 visitor){
		// Every base, including the bare variable, goes straight to visitor.copyWith.
		return visitor.copyWith(function);
	}
	
	
	@Override
	public Expr differentiatePow(TrigFunction trig,final Expr base, final Expr exponent){ 
		// Rewrites the node as the power e^base and lets that power handle multiply with the
		// argument; integratePow does the same with divideBy.
		return factory.powerExpr(factory.makeEuler(), base).derive().multiply(exponent);
	}
	
	/**
	 * Counted as trig, so an exponent on an exp node is applied by TrigFunction.value and moved
	 * into a power node by unwrap.
	 */
	@Override
	public ExprKind getCategory()  { return ExprKind.trig; }
	
	@Override
	public Expr integratePow(TrigFunction trig,final Expr base, final Expr exponent){
		return factory.powerExpr(factory.makeEuler(), base).derive().divideBy(exponent);
	}
	
	
}
