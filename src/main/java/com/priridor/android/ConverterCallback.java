/*
 * Keeps the equation and name from IntroduceAction. Once the user picks a variable in the convert
 * dialog, it passes all three with the scope flag to introduceExpression.
 */
package com.priridor.android;

import com.c.a.expr.Expr;

class ConverterCallback implements EquationCallback {
	final IntroduceAction owner;
	private final Expr equation;
	private final String name;

	ConverterCallback(IntroduceAction introduceAction, Expr expr, String name) {
		this.owner = introduceAction;
		this.equation = expr;
		this.name = name;
	}

	@Override
	public void onEquationSelected(Expr expr, boolean onlyThisNode) {
		this.owner.introduceExpression(this.equation, this.name, expr, onlyThisNode);
	};
}
