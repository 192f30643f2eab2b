package com.c.a.expr;

/**
 * Moves everything but operand off the left side in rounds. Sums go first (isolateLeft), then
 * products (isolateProduct), then powers and inverses (isolateRight), then negation, reciprocal,
 * trig and ln (normalizeSide), which starts the next round. Operand is compared by reference. Use
 * one instance per solve, since prevLeft and prevRight persist.
 */
class IsolationSolver
{
	Expr		prevLeft;
	Expr		prevRight;

	/**
	 * Walks the left-leaning chain of sums and differences from its last term. Terms without
	 * operand move to the right with the opposite sign, and the term holding operand is carried.
	 * Assumes operand sits in just one term. x + 3 - 5 = 7 gives x = 7 + 5 - 3, and 3 + x = 7
	 * gives x = 7 - 3.
	 */
	private Equation isolateLeft(Equation equation, Expr operand)
	{
		Expr inverse_expr = null;
		Expr term_expr = equation.left.withSign(true);

		while (term_expr instanceof AdditionNode2)
		{
			Expr focus_expr = term_expr.child(1);

			if (focus_expr.containsSub(operand))
			{
				if (!(term_expr instanceof AdditionNode))
				{
					// A subtracted term holding operand is carried negated, so 5 - x = 2 leaves -x
					// = 2 - 5 for normalizeSide.
					focus_expr = Expr.factory.negation(focus_expr);
					focus_expr = focus_expr.derive();
				}
			}
			else
			{
				if (term_expr instanceof AdditionNode)
				{
					equation.right = Expr.factory.subtraction(equation.right, focus_expr);
					equation.right = equation.right.derive();
					focus_expr = inverse_expr;
				}
				else
				{
					equation.right = Expr.factory.addition(equation.right, focus_expr);
					equation.right = equation.right.derive();
					focus_expr = inverse_expr;
				}
			}

			// enter next subtree of expression
			term_expr = term_expr.child(0);

			// carry the term that contains the operand
			inverse_expr = focus_expr;
		}

		if (inverse_expr != null)
		{
			equation.right = Expr.factory.subtraction(equation.right, term_expr);
			equation.right = equation.right.derive();
			term_expr = inverse_expr;
		}

		equation.left = term_expr;

		// perform sub-steps again until parent expression becomes isolated
		if (equation.left != operand)
			equation = isolateProduct(equation, operand);
		return equation;
	}

	/**
	 * Peels powers from the outside in. An exponent holding operand is solved with a logarithm (ln
	 * for base e) and becomes the new left side. Otherwise the right side is raised to 1/exponent
	 * and the base is entered. So x^2 = 9 gives x = 9^(1/2), and 2^x = 8 gives x = log base 2 of
	 * 8.
	 */
	private Equation isolateRight(Equation equation, Expr operand)
	{
		Expr term_expr = equation.left;
		Expr disassembled_expr = null;

		while (true)
		{
			if (term_expr instanceof PowerExpression)
			{
				// does the exponent contain the operand?
				if (term_expr.child(1).containsSub(operand))
				{
					disassembled_expr = term_expr.child(1);

					// take the natural log of the RHS for a power of e
					if (term_expr.child(0) instanceof EulerConstant)
						equation.right = Expr.factory.naturalLog(equation.right);
					else
					// take the logarithm of the RHS to the base of the power
					equation.right = Expr.factory.logarithm(term_expr.child(0), equation.right);

					break;
				}
				else
				{
					// raise the RHS to the reciprocal of the exponent
					Expr exponent_expr = term_expr.child(1);

					equation.right = Expr.factory.powerExpr(equation.right, Expr.
						factory.divide(Expr.factory.makeConstant(1), exponent_expr).derive()).derive();
					term_expr = term_expr.child(0);
				}
			}
			else
				break;
		}

		// Only one MatrixInverse layer is undone here, after the powers.
		if (term_expr instanceof MatrixInverse)
		{
			equation.right = Expr.factory.matrixInverse(equation.right);
			term_expr = term_expr.child(0);
		}

		equation.left = disassembled_expr == null ? term_expr : disassembled_expr;

		if (equation.left != operand)
			equation = normalizeSide(equation, operand);

		return equation;
	}

	/**
	 * Same walk for products and quotients. A factor without operand divides the right side and a
	 * divisor multiplies it; a divisor holding operand is carried as its reciprocal. Matrix
	 * products are undone with the inverse on the same side. 2*x = 8 gives x = 8/2.
	 */
	private Equation isolateProduct(Equation equation, Expr operand)
	{
		Expr inverse_expr = null;
		Expr term_expr = equation.left.withSign(true);

		while (term_expr instanceof MultiplicativeNode)
		{
			Expr focus_expr = term_expr.child(1);

			// does the factor contain the operand?
			if (focus_expr.containsSub(operand))
			{
				if (!(term_expr instanceof Product))
				{
					// a divisor is kept as its reciprocal
					focus_expr = Expr.factory.divide(Expr.factory.makeConstant(1), focus_expr);
					focus_expr = focus_expr.derive();
				}
			}
			else
			{
				if (term_expr instanceof Product)
				{
					equation.right = Expr.factory.divide(equation.right, focus_expr);
					equation.right = equation.right.derive();
					focus_expr = inverse_expr;
				}
				else
				{
					equation.right = Expr.factory.product(equation.right, focus_expr);
					equation.right = equation.right.derive();
					focus_expr = inverse_expr;
				}
			}

			// enter next subtree of expression
			term_expr = term_expr.child(0);

			// carry the factor that contains the operand
			inverse_expr = focus_expr;
		}

		while (term_expr instanceof ProductExpr)
		{
			Expr focus_expr = term_expr.child(1);

			// does the factor contain the operand?
			if (focus_expr.containsSub(operand))
			{
				inverse_expr = focus_expr;
			}
			else
			{
				// factors left of the operand are undone together as the leftover below
				if (inverse_expr != null)
					break;
				equation.right = Expr.factory.productExpr(equation.right, Expr.factory.matrixInverse(focus_expr).derive());
			}

			term_expr = term_expr.child(0);
		}

		// move pending term to LHS
		if (inverse_expr == null)
			inverse_expr = term_expr;
		else
			// move leftover factor to RHS side
			if (term_expr.getShape() == ValueShape.matrix)
			{
				equation.right = Expr.factory.productExpr(Expr.factory.matrixInverse(term_expr).derive(), equation.right);
			}
			else
			{
				equation.right = Expr.factory.divide(equation.right, term_expr);
				equation.right = equation.right.derive();
			}

		equation.left = inverse_expr;

		// perform sub-steps again until parent expression becomes isolated
		if (equation.left != operand)
			equation = isolateRight(equation, operand);
		return equation;
	}

	/**
	 * Undoes one outer negation, reciprocal 1/d, trig function or ln, then starts another round
	 * through isolateLeft. Rounds stop when left is operand, a primary expression or a relation.
	 * They also stop when both sides are the same nodes as in the last round, which ends the cycle
	 * once nothing moves.
	 */
	private Equation normalizeSide(Equation equation, Expr operand)
	{
		if (equation.left != operand)
		{
			// negative sign in the way? -> move it to the RHS
			if (equation.left instanceof Negation)
			{
				equation.right = Expr.factory.negation(equation.right);
				equation.right = equation.right.derive();
				equation.left = equation.left.child(0);
			}

			// reciprocal on the LHS?
			else if (equation.left instanceof Fraction && equation.left.child(0).equalsValue(1))
			{
				if (equation.right instanceof Fraction)
				{
					// flip numerator and denominator of the RHS fraction
					equation.right = Expr.factory.fractionLike((Fraction) equation.right, equation.right.child(1),
						equation.right.child(0));
					equation.right = equation.right.derive();
				}
				else
				{
					// take the reciprocal of the RHS value
					equation.right = Expr.factory.divide(Expr.factory.makeConstant(1), equation.right);
					equation.right = equation.right.derive();
				}

				// denominator becomes LHS expression
				equation.left = equation.left.child(1);
			}
			else if (equation.left instanceof TrigFunction)
			{
				TrigFunction trigonometricExpression = (TrigFunction) equation.left;
				equation.right = Expr.factory.trig(TrigFunction.complement(trigonometricExpression.
					functionName), equation.right);
				equation.left = trigonometricExpression.base;
			}
			else if (equation.left instanceof NaturalLog)
			{
				equation.right = Expr.factory.powerExpr(Expr.factory.makeEuler(), equation.right);
				equation.right = equation.right.derive();
				equation.left = equation.left.child(0);
			}

			// keep solving steps to get the equation in literal form, whenever possible
			if (equation.left != operand)
				if (equation.left.precedence() != Precedence.primary)
					if (!(equation.left instanceof RelationalExpr))
						if (prevLeft != equation.left || prevRight != equation.right)
						{
							prevLeft = equation.left;
							prevRight = equation.right;
							equation = isolateLeft(equation, operand);
						}
		}
		return equation;
	}

	/**
	 * Returns non-equations, and equations without operand, unchanged. The right side is checked
	 * first. If operand is there, the sides are swapped for solving and swapped back, so the
	 * isolated operand ends on the side where it started.
	 */
	public Expr isolateVariable(Expr equation, Expr operand)
	{
		if (equation instanceof Equation)
		{
			boolean invertedSides = false;
			Equation rule_expr = (Equation) equation;

			// set boolean flag so that we can put sides back
			if (rule_expr.right.containsSub(operand))
			{
				invertedSides = true;
				// swap RHS and LHS so the operand is on the left
				rule_expr = (Equation) rule_expr.swapChildren();
			}
			else if (!rule_expr.left.containsSub(operand))
				return equation;

			rule_expr = isolateLeft(rule_expr, operand);

			// check if the sides were swapped, and we need to put them back
			if (invertedSides)
				rule_expr = (Equation) rule_expr.swapChildren();

			equation = rule_expr;
		}

		return equation;
	}
}
