package com.c.a.expr;

/**
 * The definition an equation stands for, in the form the model registry keeps
 * (Equation.toSystem).
 */
public class EquationSystem extends FunctionDefinition {

	/**
	 * Reads left = right as a definition by the rules of FunctionDefinition.createDefinition, and
	 * throws when it cannot be one.
	 */
	public static EquationSystem of(Expr left, Expr right) throws ExprException {
		FunctionDefinition definition = createDefinition(left, right);
		return (EquationSystem) ExprFactory.initComposite(definition.op, definition.left, definition.right, new EquationSystem());
	}
}
