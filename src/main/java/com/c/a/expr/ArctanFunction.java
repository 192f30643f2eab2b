/*
 * Supplies the arctangent rules for TrigFunction nodes of that kind: the numeric value through
 * Math.atan, the inv category, a closed-form antiderivative when the argument is the bare
 * variable, and, through ChainRuleFunction, the derivative 1/(1+u^2) times the inner derivative.
 */
package com.c.a.expr;

import static com.c.a.expr.TrigFunction.factory;

class ArctanFunction extends ChainRuleFunction {
	
	ArctanFunction(final FunctionKind name){
		super(name);
	}
	
	@Override
	public double evaluate(final double x){
		// Math.atan returns radians in [-pi/2, pi/2]; for example evaluate(1.0) is about 0.7854.
		return Math.atan(x);
	}
	
	@Override
	public Expr differentiate(TrigFunction function, final Expr base, final Integral2 visitor){
		Expr result;
		// For the bare variable x this builds x*arctan(x) - (1/2)*ln(1 + x^2); any other base goes to
		// visitor.copyWith.
		if(base.matches(visitor.variable)){
			// Every use of base and function goes through copy(), so no subtree of the result
			// shares a node with the input; the half is built as the quotient 1/2.
			result = factory.subtraction(factory.product(base.copy(), function.copy()).derive(),
					factory.product(factory.divide(factory.makeConstant(1.0), factory.makeConstant(2.0)),
							factory.naturalLog(factory.addition(factory.makeConstant(1.0), factory.powerExpr(base.copy(), factory.makeConstant(2.0))).derive())).derive()).derive();
		}
		else { result = visitor.copyWith(function); }
		return result;
	}
	
	@Override
	public ExprKind getCategory()  { return ExprKind.inv; }
	
	/** arctan'(u) = 1/(1 + u^2), built on copies of u. */
	@Override
	Expr derivativeAt(final Expr base){
		return factory.divide(factory.makeConstant(1.0), factory.addition(factory.makeConstant(1.0), factory.powerExpr(base.copy(), factory.makeConstant(2.0))).derive()).derive();
	}
}
