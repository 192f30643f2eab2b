/*
 * Simplifies expression trees of arithmetic, power, logarithm and logical nodes by shape-matching
 * rules applied at a single node. Each visit method receives one node kind through the Visitor3
 * interface. It inspects the shapes of child(0) and child(1) and builds any replacement through
 * the ExprFactory held in ops. Numeric work such as adding, dividing, divisibility tests and
 * constant evaluation is handed to static ExprOps helpers. When a method finds no applicable rule
 * it hands back its own argument with expanded children. Logical rules treat 0 as false, other
 * numbers as true and a Parenthesis node as the negation of its child.
 */
package com.c.a.expr;

/**
 * Rewrites one node per call. Every visit method first replaces each child with its expanded form
 * in place, so the node passed in is changed even when no rule fires and it is returned as it is.
 * Rules are tried in order and the first match wins. Most results go through derive() again, so
 * one rewrite can trigger further rules.
 */
public class ExpressionSimplifier implements Visitor3
{
  /**
   * Factory for every node this class builds, fetched from getInstance() when the simplifier is
   * created and shared by all visit methods.
   */
  ExprFactory ops = ExprFactory.getInstance();

  /**
   * Handles a Quotient node. Two numeric children are folded by ExprOps.mod. When
   * ExprOps.isDivisible reports the first child divisible by the second, the result is the
   * constant 0. Otherwise the expanded node itself is returned. Example: children 7 and 2 give
   * ExprOps.mod(7, 2), while symbolic children such as 6y and 3 give 0 when isDivisible holds.
   */
  @Override
  public Expr visitAbs(Quotient n)
  {
    Expr simp = n;

    for (int i = 0; i < n.childCount(); i++)
    {
      n.setChild(i, n.child(i).expand());
    }

    Expr dividend = n.child(0);

    // The numeric test comes first, so a pair of numbers is always folded by mod; isDivisible is
    // only consulted when at least one side is symbolic.
    if (dividend.isNumber() && n.child(1).isNumber())
    {
      simp = ExprOps.mod(dividend, n.child(1));
    } else if (ExprOps.isDivisible(dividend, n.child(1)))
    {
      simp = ops.makeConstant(0);
    }

    return simp;
  }

  /**
   * Removes the bars when the argument is known non-negative, strips a Negation inside them, and
   * drops them around a power with an even integer exponent; any other argument leaves the
   * AbsoluteValue node in place.
   */
  @Override
  public Expr visitAbsoluteValue(AbsoluteValue n)
  {
    Expr simp = n;

    for (int i = 0; i < n.childCount(); i++)
    {
      n.setChild(i, n.child(i).expand());
    }

    Expr arg = n.child(0);

    // |x| = x when x is known to be non-negative
    if (ExprOps.isNonNegative(arg))
    {
      simp = arg;
    }
    // |-x| = |x|
    else if (arg instanceof Negation)
    {
      // A numeric inner value is returned as it is, so |-(5)| yields 5. A symbolic inner value
      // gets a new AbsoluteValue, which is derived so the non-negative and even-power rules get
      // another chance; |-(y)| becomes |y|.
      simp = arg.child(0);

      if (!simp.isNumber())
      {
        simp = ops.absoluteValue(simp).derive();
      }
    }
    // |x^e| = x^e for an even exponent e
    else if (arg instanceof PowerExpression)
    {
      Expr bannana = arg.child(1);

      if (ExprOps.isEvenInteger(bannana))
      {
        Expr apple = arg.child(0);
        // The power is rebuilt from the same base and exponent and derived, which drops the bars,
        // e.g. |x^4| gives x^4; an odd or non-integer exponent leaves the AbsoluteValue untouched.
        simp = ops.powerExpr(apple, bannana).derive();
      }
    }

    return simp;
  }

  /**
   * Simplifies a LogicalAnd. A conjunction of a value with its own negation (Parenthesis) in
   * either order, or with a 0 operand, becomes 0. A nonzero numeric operand drops out, and
   * identical operands collapse to one. The rules are checked in a fixed order, so the
   * contradiction test with the negation on the left runs before any zero test.
   */
  @Override
  public Expr visitAnd(LogicalAnd n)
  {
    Expr simp = n;

    for (int i = 0; i < n.childCount(); i++)
    {
      n.setChild(i, n.child(i).expand());
    }

    Expr apple = n.child(0);

    // x & !x: the Parenthesis wraps the negated operand, so a match between its inner child and
    // the other side is a contradiction and yields 0.
    if (apple instanceof Parenthesis && apple.child(0).matches(n.child(1)))
    {
      simp = ops.makeConstant(0);
    } else if (apple.equalsValue(0.0))
    {
      simp = ops.makeConstant(0);
    } else if (apple.matches(n.child(1)))
    {
      simp = n.child(1);

    } else if (n.child(1).isNumber() && !n.child(1).equalsValue(0.0))
    {
      // A nonzero numeric right operand is neutral for the conjunction, so y & 3 returns y.
      simp = apple;
    } else if (n.child(1).equalsValue(0.0))
    {
      simp = ops.makeConstant(0);
    } else if (apple.isNumber())
    {
      if (!apple.equalsValue(0.0))
      {
        // A nonzero numeric left operand is neutral as well, so 2 & z returns z.
        simp = n.child(1);
      } else if (n.child(1).isNumber())
      {
        simp = ExprOps.evaluateConstant(ops.logicalAnd(apple, n.child(1)).derive());
      }
    } else if (n.child(1) instanceof Parenthesis && apple.matches(n.child(1).child(0)))
    {
      // Mirror of the first rule with the negation on the right: x & !x gives 0.
      simp = ops.makeConstant(0);
    }

    return simp;
  }

  /**
   * Simplifies child(0) - child(1). Rules are grouped first by the shape of the left operand (sum,
   * difference, fraction, logarithm, natural log) and then by the shape of the right operand. The
   * first applicable group returns a derived result immediately. The generic cases at the end
   * handle zeros, equal operands, constant folding and negations, and assign simp instead of
   * returning early.
   */
  @Override
  public Expr visitDifference(Subtraction n)
  {
    Expr simp = n;

    for (int i = 0; i < n.childCount(); i++)
    {
      n.setChild(i, n.child(i).expand());
    }

    // AdditionNode and Subtraction nodes are matched here as two-child sums and differences, child(0) +
    // child(1) and child(0) - child(1).
    Expr apple = n.child(0);

    // (a + b) - c. When one addend and c are both numbers they are folded together. When b matches
    // c, a is returned. A sum whose parts match none of these falls through to the later rules.
    if (apple instanceof AdditionNode)
    {
      Expr bannana = apple.child(0);

      if (bannana.isNumber())
      {
        Expr subtrahend = n.child(1);

        if (subtrahend.isNumber())
        {
          Expr dog = apple.child(1);
          // Numeric first addend: (5 + x) - 2 builds ExprOps.subtract(5, 2) + x and derives it.
          return ops.addition(ExprOps.subtract(bannana, subtrahend), dog).derive();
        }
      }

      Expr dog = apple.child(1);

      if (dog.isNumber())
      {
        Expr subtrahend = n.child(1);

        if (subtrahend.isNumber())
        {
          // Numeric second addend: (x + 5) - 2 becomes (5 - 2) + x, with the folded constant
          // placed first in the new sum.
          return ops.addition(ExprOps.subtract(dog, subtrahend), bannana).derive();
        }
      }

      // (y + x) - x leaves y. Only the second addend is compared with the subtrahend here.
      if (dog.matches(n.child(1)))
      {
        return bannana;
      }
    }

    // (a - b) - c. If a and c are numbers, the result is (a - c) - b. If b and c are numbers, it
    // is (-b - c) + a, e.g. (x - 4) - 1 becomes (-4 - 1) + x. If b equals c, the subtrahend is
    // doubled, so (y - x) - x gives y - 2 * x.
    if (apple instanceof Subtraction)
    {
      Expr bannana = apple.child(0);

      if (bannana.isNumber())
      {
        Expr subtrahend = n.child(1);

        if (subtrahend.isNumber())
        {
          Expr dog = apple.child(1);
          return ops.subtraction(ExprOps.subtract(bannana, subtrahend), dog).derive();
        }
      }

      Expr dog = apple.child(1);

      if (dog.isNumber())
      {
        Expr subtrahend = n.child(1);

        if (subtrahend.isNumber())
        {
          // b is negated and derived before folding, because b itself is being subtracted; the
          // result carries the folded constant as the first addend.
          return ops.addition(ExprOps.subtract(ops.negation(dog).derive(), subtrahend), bannana).derive();
        }
      }

      Expr subtrahend = n.child(1);

      if (dog.matches(subtrahend))
      {
        return ops.subtraction(bannana, ops.product(ops.makeConstant(2.0), subtrahend).derive()).derive();
      }
    }

    // a/d - c/d with matching denominators subtracts the numerators over the shared denominator;
    // differing denominators fall through to the later rules.
    if (apple instanceof Fraction)
    {
      Expr other = n.child(1);

      if (other instanceof Fraction)
      {
        Expr denominator = apple.child(1);
        Expr otherDenominator = other.child(1);

        if (denominator.matches(otherDenominator))
        {
          Expr numerator = apple.child(0);
          Expr otherNumerator = other.child(0);
          return ops.divide(ops.subtraction(numerator, otherNumerator).derive(), otherDenominator).derive();
        }
      }
    }

    if (apple instanceof Logarithm)
    {
      Expr other = n.child(1);

      if (other instanceof Logarithm)
      {
        Expr rad = apple.child(0);
        Expr otherRad = other.child(0);

        if (rad.matches(otherRad))
        {
          Expr dividend = apple.child(1);
          Expr divisor = other.child(1);
          // log(b, x) - log(b, y) with matching child(0) becomes log(b, x / y). This result is
          // returned without a further derive() call, unlike the natural-log case below.
          return ops.logarithm(otherRad, ops.divide(dividend, divisor).derive());
        }
      }
    }

    // ln x - ln y becomes ln(x / y), with no condition on either argument.
    if (apple instanceof NaturalLog)
    {
      Expr other = n.child(1);

      if (other instanceof NaturalLog)
      {
        Expr dividend = apple.child(0);
        Expr divisor = other.child(0);
        return ops.naturalLog(ops.divide(dividend, divisor).derive()).derive();
      }
    }

    Expr subtrahend = n.child(1);

    // x - (c * y) with a negated factor c becomes an addition
    if (subtrahend instanceof Product)
    {
      // getLeftmost() supplies the product's leftmost factor. When it is a Negation, the product
      // of ExprOps.negateValue of that factor and ExprOps.substitute(subtrahend, negated) is
      // passed through normalizeInteger and added to the left side instead of subtracted.
      Expr negated = ((BinaryExpr) subtrahend).getLeftmost();

      if (negated instanceof Negation)
      {
        return ops.addition(apple, ExprOps.normalizeInteger(ops.product(ExprOps.negateValue(negated), ExprOps.substitute(subtrahend, negated)).derive())).derive();
      }
    }

    // Generic cases follow. Their order matters: a zero left side is tested before constant
    // folding, so 0 - 5 goes through the negation of 5 rather than ExprOps.subtract.
    if (apple.equalsValue(0.0))
    {
      simp = ops.negation(subtrahend).derive();
    } else if (apple.isNumber() && subtrahend.isNumber())
    {
      simp = ExprOps.subtract(apple, subtrahend);
    } else if (subtrahend.equalsValue(0.0))
    {
      simp = apple;
    } else if (apple.matches(subtrahend))
    {
      // Identical operands cancel, so x - x gives 0.0.
      simp = ops.makeConstant(0.0);
    } else if (subtrahend instanceof Negation)
    {
      Expr bannana = subtrahend.child(0);

      // x - (-y) becomes x + y, derived so sum rules can continue.
      simp = ops.addition(apple, bannana).derive();
    } else if (subtrahend instanceof AdditionNode)
    {
      // x - (a + b). With a number x and a numeric b, the result is (x - b) - a, e.g. 10 - (y + 3)
      // gives (10 - 3) - y. Otherwise it is distributed as (x - a) - b.
      if (apple.isNumber())
      {
        Expr second = subtrahend.child(1);

        if (second.isNumber())
        {
          Expr first = subtrahend.child(0);
          return ops.subtraction(ExprOps.subtract(apple, second), first).derive();
        }
      }

      Expr first = subtrahend.child(0);
      Expr second = subtrahend.child(1);

      simp = ops.subtraction(ops.subtraction(apple, first).derive(), second).derive();
    } else if (subtrahend instanceof Subtraction)
    {
      // x - (a - b). A numeric x with a numeric b gives (x + b) - a, e.g. 10 - (y - 3) gives (10 +
      // 3) - y. A numeric x with a numeric a gives (x - a) + b. Otherwise (x - a) + b is built
      // symbolically.
      if (apple.isNumber())
      {
        Expr second = subtrahend.child(1);

        if (second.isNumber())
        {
          Expr first = subtrahend.child(0);
          return ops.subtraction(ExprOps.add(apple, second), first).derive();
        }
      }

      if (apple.isNumber())
      {
        Expr first = subtrahend.child(0);

        if (first.isNumber())
        {
          Expr second = subtrahend.child(1);
          return ops.addition(ExprOps.subtract(apple, first), second).derive();
        }
      }

      Expr first = subtrahend.child(0);
      Expr second = subtrahend.child(1);

      simp = ops.addition(ops.subtraction(apple, first).derive(), second).derive();
    } else
    {
      // Checks child(0) of a product or fraction right side for a Negation: x - ((-a) * b) becomes
      // x + a * b and x - ((-a) / d) becomes x + a / d. Any other right side leaves n.
      if (subtrahend instanceof Product)
      {
        Expr factor = subtrahend.child(0);

        if (factor instanceof Negation)
        {
          Expr inner = factor.child(0);
          Expr rest = subtrahend.child(1);
          return ops.addition(apple, ops.product(inner, rest).derive()).derive();
        }
      }

      if (subtrahend instanceof Fraction)
      {
        Expr factor = subtrahend.child(0);

        if (factor instanceof Negation)
        {
          Expr inner = factor.child(0);
          Expr denominator = subtrahend.child(1);
          simp = ops.addition(apple, ops.divide(inner, denominator).derive()).derive();
        }
      }
    }

    return simp;
  }

  /**
   * Simplifies child(0) / child(1). Numerator products are tried first: a factor matching a power
   * divisor's base lowers its exponent, a fractional divisor is inverted into the product, and
   * divisibility by either factor cancels through ExprOps.quotient. A fractional numerator then
   * absorbs the divisor into its denominator, and a power numerator subtracts exponents. The
   * remaining rules fold constants, handle 0 and 1 and cancel leading numeric coefficients,
   * storing their result in apple for the final return.
   */
  @Override
  public Expr visitDivide(Fraction n)
  {
    for (int i = 0; i < n.childCount(); i++)
    {
      n.setChild(i, n.child(i).expand());
    }

    Expr apple = n.child(0);

    if (apple instanceof Product)
    {
      Expr divisor = n.child(1);

      // (x * c) / x^k = c / x^(k-1)
      if (divisor instanceof PowerExpression)
      {
        Expr factor = apple.child(0);
        Expr base = divisor.child(0);

        if (factor.matches(base))
        {
          Expr rest = apple.child(1);
          Expr exponent = divisor.child(1);
          // cloneComposite is given n with the remaining factor as numerator and base^(k - 1) as
          // denominator, so (x * 3) / x^4 gives 3 / x^(4 - 1), derived.
          return ops.cloneComposite(n, rest, ops.powerExpr(base, ops.subtraction(exponent, ops.makeConstant(1.0)).derive()).derive()).derive();
        }
      }

      // (c * x) / x^k = c / x^(k-1)
      if (divisor instanceof PowerExpression)
      {
        Expr factor = apple.child(1);
        Expr base = divisor.child(0);

        if (factor.matches(base))
        {
          Expr rest = apple.child(0);
          Expr exponent = divisor.child(1);
          return ops.cloneComposite(n, rest, ops.powerExpr(base, ops.subtraction(exponent, ops.makeConstant(1.0)).derive()).derive()).derive();
        }
      }

      if (divisor instanceof Fraction)
      {
        Expr first = apple.child(0);
        Expr second = apple.child(1);
        Expr denominator = divisor.child(1);
        Expr numerator = divisor.child(0);
        // (a * b) / (p / q) becomes (a * b * q) / p, built from the divisor's own composite; e.g.
        // (2 * x) / (y / 3) gives ((2 * x) * 3) / y.
        return ops.cloneComposite((Fraction) divisor, ops.product(ops.product(first, second).derive(), denominator).derive(), numerator).derive();
      }

      Expr first = apple.child(0);

      // Divisibility is tried in both directions on the first factor, then on the second. (6 * y)
      // / 3 gives quotient(6, 3) * y, and (2 * y) / 8 gives y / quotient(8, 2).
      if (ExprOps.isDivisible(first, divisor))
      {
        Expr second = apple.child(1);
        return ops.product(ExprOps.quotient(first, divisor), second).derive();
      }

      if (ExprOps.isDivisible(divisor, first))
      {
        Expr second = apple.child(1);
        return ops.divide(second, ExprOps.quotient(divisor, first)).derive();
      }

      if (ExprOps.isDivisible(first, divisor))
      {
        Expr second = apple.child(1);
        return ops.product(ExprOps.quotient(first, divisor), second).derive();
      }

      Expr second = apple.child(1);

      // Same tests on the second factor: (y * 6) / 3 gives y * quotient(6, 3), and (y * 2) / 8
      // gives y / quotient(8, 2).
      if (ExprOps.isDivisible(second, divisor))
      {
        return ops.product(first, ExprOps.quotient(second, divisor)).derive();
      }

      if (ExprOps.isDivisible(divisor, second))
      {
        return ops.divide(first, ExprOps.quotient(divisor, second)).derive();
      }
    }

    // (a / b) / c folds into one fraction. A power or any other divisor moves into the denominator
    // as b * c, and a fractional divisor p/q gives (a * q) / (b * p). The result is kept in apple
    // and returned at the end, not immediately.
    if (apple instanceof Fraction)
    {
      Expr divisor = n.child(1);

      if (divisor instanceof PowerExpression)
      {
        Expr numerator = apple.child(0);
        Expr denominator = apple.child(1);
        Expr base = divisor.child(0);
        Expr exponent = divisor.child(1);
        apple = ops.cloneComposite((Fraction) apple, numerator, ops.product(denominator, ops.powerExpr(base, exponent).derive()).derive()).derive();
      } else if (divisor instanceof Fraction)
      {
        Expr numerator = apple.child(0);
        Expr otherDenominator = divisor.child(1);
        Expr denominator = apple.child(1);
        Expr otherNumerator = divisor.child(0);
        apple = ops.divide(ops.product(numerator, otherDenominator).derive(), ops.product(denominator, otherNumerator).derive()).derive();
      } else
      {
        Expr numerator = apple.child(0);
        Expr denominator = apple.child(1);
        apple = ops.cloneComposite((Fraction) apple, numerator, ops.product(denominator, divisor).derive()).derive();
      }
    } else
    {
      if (apple instanceof PowerExpression)
      {
        Expr divisor = n.child(1);

        // x^a / x^b = x^(a-b)
        if (divisor instanceof PowerExpression)
        {
          Expr dawg = apple.child(0);
          Expr rad = divisor.child(0);

          if (dawg.matches(rad))
          {
            Expr banana = apple.child(1);
            Expr bigfoot = divisor.child(1);
            return ops.powerExpr(rad, ops.subtraction(banana, bigfoot).derive()).derive();
          }
        }

        // a^k / b^k = (a/b)^k
        if (divisor instanceof PowerExpression)
        {
          Expr dawg = apple.child(1);
          Expr rad = divisor.child(1);

          if (dawg.matches(rad))
          {
            Expr banana = apple.child(0);
            Expr bigfoot = divisor.child(0);
            return ops.powerExpr(ops.divide(banana, bigfoot).derive(), rad).derive();
          }
        }

        // x^a / x lowers the exponent by one. When the base is divisible by the divisor, one copy
        // of the base is divided out: (4y)^3 / 2 gives quotient(4y, 2) * (4y)^(3 - 1).
        Expr base = apple.child(0);

        if (base.matches(divisor))
        {
          Expr exponent = apple.child(1);
          return ops.powerExpr(divisor, ops.subtraction(exponent, ops.makeConstant(1.0)).derive()).derive();
        }

        if (ExprOps.isDivisible(base, divisor))
        {
          Expr exponent = apple.child(1);
          return ops.product(ExprOps.quotient(base, divisor), ops.powerExpr(base, ops.subtraction(exponent, ops.makeConstant(1.0)).derive()).derive()).derive();
        }
      }

      if (apple instanceof Product)
      {
        // A product with a numeric leftmost factor over a number divides only that coefficient: (6
        // * x) / 3 gives ExprOps.divide(6, 3) times ExprOps.substitute(apple, constant).
        Expr constant = ((BinaryExpr) apple).getLeftmost();

        if (constant.isNumber())
        {
          Expr divisor = n.child(1);

          if (divisor.isNumber())
          {
            return ops.product(ExprOps.divide(constant, divisor), ExprOps.substitute(apple, constant)).derive();
          }
        }
      }

      // simp holds the divisor from here on. A divisor equal to 1 skips every rule below, so the
      // expanded numerator is returned and x / 1 gives x.
      Expr simp = n.child(1);

      if (!simp.equalsValue(1.0))
      {
        // Numeric division happens only for a nonzero divisor. A zero divisor is rebuilt as a node
        // and derived rather than evaluated.
        if (apple.isNumber() && simp.isNumber() && !simp.equalsValue(0.0))
        {
          apple = ExprOps.divide(apple, simp);
        } else if (simp.equalsValue(0.0))
        {
          apple = ops.cloneComposite(n, apple, simp).derive();
        } else if (apple.equalsValue(0.0))
        {
          apple = ops.makeConstant(0.0);
        } else if (simp.isNumber())
        {
          apple = ops.cloneComposite(n, apple, simp).derive();
        } else if (apple instanceof Product && simp instanceof Product && ExprOps.firstTerm(apple).isNumber() && ExprOps.firstTerm(simp).isNumber())
        {
          // Leading numeric coefficients cancel on their own: (6 * x) / (4 * y) gives
          // ExprOps.divide(6, 4) times quotient(6 * x, 6) / quotient(4 * y, 4).
          Expr para = ExprOps.divide(ExprOps.firstTerm(apple), ExprOps.firstTerm(simp));

          Expr wine = ExprOps.quotient(apple, ExprOps.firstTerm(apple));
          Expr beer = ExprOps.quotient(simp, ExprOps.firstTerm(simp));

          apple = ops.product(para, ops.divide(wine, beer).derive()).derive();
        } else if (ExprOps.isDivisible(apple, simp))
        {
          apple = ExprOps.quotient(apple, simp);
        } else if (ExprOps.isDivisible(simp, apple))
        {
          // When the divisor is a multiple of the numerator the result is 1 over their quotient,
          // e.g. x / (3 * x) gives 1 / quotient(3 * x, x).
          apple = ops.divide(ops.makeConstant(1.0), ExprOps.quotient(simp, apple)).derive();
        } else if (simp instanceof Negation)
        {
          // x / (-y) becomes (-x) / y, keeping the sign in the numerator.
          Expr orange = simp.child(0);
          apple = ops.cloneComposite(n, ops.negation(apple).derive(), orange).derive();
        } else
        {
          if (simp instanceof Product)
          {
            // Only the second factor of a product divisor is tested. 6 / (y * 3) gives quotient(6,
            // 3) / y, and x / (y * (3 * x)) gives 1 / (y * quotient(3 * x, x)).
            Expr blueberry = simp.child(1);

            if (ExprOps.isDivisible(apple, blueberry))
            {
              Expr brownberry = simp.child(0);
              return ops.divide(ExprOps.quotient(apple, blueberry), brownberry).derive();
            }

            if (ExprOps.isDivisible(blueberry, apple))
            {
              Expr brownberry = simp.child(0);
              return ops.divide(ops.makeConstant(1.0), ops.product(brownberry, ExprOps.quotient(blueberry, apple)).derive()).derive();
            }
          }

          if (simp instanceof Fraction)
          {
            Expr denominator = simp.child(1);
            Expr numerator = simp.child(0);

            // x / (p / q) becomes (x * q) / p; any other divisor leaves the original node as the
            // result.
            Expr banana1 = ops.product(apple, denominator).derive();
            apple = ops.divide(banana1, numerator).derive();
          } else
          {
            apple = n;
          }
        }
      }
    }

    return apple;
  }

  /**
   * Simplifies a Negation. -0 gives 0, and a double Negation cancels. A negated NegationOp becomes
   * ops.plusMinus of the same inner value. For a product the sign is pushed into the first factor,
   * so -(3 * x) becomes (-3) * x, with both steps derived. Any other operand leaves n.
   */
  @Override
  public Expr visitNegate(Negation n)
  {
    Expr simp = n;

    for (int i = 0; i < n.childCount(); i++)
    {
      n.setChild(i, n.child(i).expand());
    }

    Expr dawg;
    Expr apple = n.child(0);
    if (apple.equalsValue(0.0))
    {
      simp = ops.makeConstant(0);
    } else if (apple instanceof Negation)
    {
      simp = apple.child(0);
    } else if (apple instanceof NegationOp)
    {
      dawg = apple.child(0);
      simp = ops.plusMinus(dawg);

      simp = simp.derive();
    } else if (apple instanceof Product)
    {
      Expr banana = apple.child(0);
      dawg = apple.child(1);

      banana = ops.negation(banana).derive();
      simp = ops.product(banana, dawg);

      simp = simp.derive();
    }

    return simp;
  }

  /**
   * Simplifies base^exponent. A power raised again multiplies the exponents. A zero base gives
   * 0.0, exponent 1 returns the base, and exponent 0 returns 1.0. Two constant children are built,
   * derived and reduced by ExprOps.evaluateConstant. EulerConstant raised to a NaturalLog returns
   * the log's argument, and b raised to log(b, x) returns x. The zero-base test precedes both
   * exponent tests.
   */
  @Override
  public Expr visitMultiply(PowerExpression n)
  {
    Expr simp = n;

    for (int i = 0; i < n.childCount(); i++)
    {
      n.setChild(i, n.child(i).expand());
    }

    Expr dawg = n.child(0);

    // (x^a)^b = x^(a*b)
    if (dawg instanceof PowerExpression)
    {
      Expr bannana = dawg.child(0);
      Expr applebees = dawg.child(1);

      Expr elbees = n.child(1);

      // (x^2)^3: the exponents 2 and 3 are multiplied and derived before the new power x^(2 * 3)
      // is built and derived.
      applebees = ops.product(applebees, elbees).derive();

      simp = ops.powerExpr(bannana, applebees).derive();

    } else if (dawg.equalsValue(0.0))
    {
      simp = ops.makeConstant(0.0);
    } else if (n.child(1).equalsValue(1.0))
    {
      simp = n.child(0);
    } else if (n.child(1).equalsValue(0.0))
    {
      simp = ops.makeConstant(1.0);
    } else if (Expr.isConstantExpr(dawg) && Expr.isConstantExpr(n.child(1)))
    {
      // Both children satisfy Expr.isConstantExpr, so the power is rebuilt, derived and then
      // reduced to a value by ExprOps.evaluateConstant, e.g. 2^3.
      simp = ops.powerExpr(dawg, n.child(1));
      simp = simp.derive();

      simp = ExprOps.evaluateConstant(simp);
    } else if (dawg instanceof PowerExpression && dawg.child(1) instanceof Fraction && dawg.child(1).child(0) instanceof Numeric && dawg.child(1).child(1).matches(n.child(1)))
    {
      Expr crapple = dawg.child(0);

      simp = crapple;

    } else if (dawg instanceof EulerConstant && n.child(1) instanceof NaturalLog)
    {
      Expr edibl = n.child(1).child(0);
      simp = edibl;

    } else if (n.child(1) instanceof Logarithm && dawg.matches(n.child(1).child(0)))
    {
      Expr naturajohn = n.child(1).child(1);

      simp = naturajohn;

    }

    return simp;
  }

  /**
   * Treats Parenthesis as logical not. An operand of 0 gives 1.0, and any other number gives 0.0.
   * A nested Parenthesis cancels to its inner child, so a doubly wrapped y returns y. A symbolic
   * operand leaves n unchanged.
   */
  @Override
  public Expr visitNot(Parenthesis n)
  {
    Expr simp = n;

    for (int i = 0; i < n.childCount(); i++)
    {
      n.setChild(i, n.child(i).expand());
    }

    Expr operand = n.child(0);

    if (operand.equalsValue(0.0))
    {
      simp = ops.makeConstant(1.0);
    } else if (operand.isNumber() && !operand.equalsValue(0.0))
    {
      simp = ops.makeConstant(0.0);
    } else if (operand instanceof Parenthesis)
    {
      simp = operand.child(0);
    }

    return simp;
  }

  /**
   * Simplifies a LogicalOr. The xor pattern is tried first and returns at once. After it, !x | x
   * gives 1 and two numbers are evaluated. A 0 operand yields the other side, and a nonzero number
   * yields 1. Identical operands collapse to one, and x | !x gives 1.
   */
  @Override
  public Expr visitOr(LogicalOr n)
  {
    Expr simp = n;

    for (int i = 0; i < n.childCount(); i++)
    {
      n.setChild(i, n.child(i).expand());
    }

    Expr naturaman = n.child(0);

    // (!a & b) | (a & !b) in any operand order is a xor b
    if (naturaman instanceof LogicalAnd)
    {
      // The four blocks try each place the Parenthesis operand can sit: either child of the first
      // LogicalAnd against either child of the second.
      Expr bingbong = naturaman.child(0);

      // First placement: (!p & q) | (p & !q) gives xor(p, q).
      if (bingbong instanceof Parenthesis)
      {
        Expr elecric = n.child(1);

        if (elecric instanceof LogicalAnd)
        {
          Expr electron = elecric.child(1);

          if (electron instanceof Parenthesis)
          {
            Expr orbit = naturaman.child(1);
            Expr atom = electron.child(0);

            if (orbit.matches(atom))
            {
              Expr negatedLeft = bingbong.child(0);
              Expr other = elecric.child(0);

              if (negatedLeft.matches(other))
              {
                return ops.xor(other, atom).derive();
              }
            }
          }
        }
      }

      // Second placement: (!p & q) | (!q & p) gives xor(p, q).
      if (bingbong instanceof Parenthesis)
      {
        Expr elecric = n.child(1);

        if (elecric instanceof LogicalAnd)
        {
          Expr electron = elecric.child(0);

          if (electron instanceof Parenthesis)
          {
            Expr orbit = naturaman.child(1);
            Expr atom = electron.child(0);

            if (orbit.matches(atom))
            {
              Expr negatedLeft = bingbong.child(0);
              Expr other = elecric.child(1);

              if (negatedLeft.matches(other))
              {
                return ops.xor(other, atom).derive();
              }
            }
          }
        }
      }

      Expr computer = naturaman.child(1);

      // Third placement: (q & !p) | (p & !q) gives xor(p, q).
      if (computer instanceof Parenthesis)
      {
        Expr monitor = n.child(1);

        if (monitor instanceof LogicalAnd)
        {
          Expr cpu = monitor.child(1);

          if (cpu instanceof Parenthesis)
          {
            Expr tower = cpu.child(0);

            if (bingbong.matches(tower))
            {
              Expr keyboard = computer.child(0);
              Expr other = monitor.child(0);

              if (keyboard.matches(other))
              {
                return ops.xor(other, tower).derive();
              }
            }
          }
        }
      }

      // Fourth placement: (q & !p) | (!q & p) gives xor(p, q).
      if (computer instanceof Parenthesis)
      {
        Expr monitor = n.child(1);

        if (monitor instanceof LogicalAnd)
        {
          Expr cpu = monitor.child(0);

          if (cpu instanceof Parenthesis)
          {
            Expr tower = cpu.child(0);

            if (bingbong.matches(tower))
            {
              Expr keyboard = computer.child(0);
              Expr other = monitor.child(1);

              if (keyboard.matches(other))
              {
                return ops.xor(other, tower).derive();
              }
            }
          }
        }
      }
    }

    // !x | x gives 1, since a Parenthesis on the left negates its child; the mirrored case with
    // the negation on the right is the last rule.
    if (naturaman instanceof Parenthesis && naturaman.child(0).matches(n.child(1)))
    {
      simp = ops.makeConstant(1);

    } else if (naturaman.isNumber() && n.child(1).isNumber())
    {
      // Because this check precedes the zero rules, any pair of numbers, including 0 | 0, is
      // evaluated here through ExprOps.evaluateConstant.
      simp = ExprOps.evaluateConstant(ops.logicalOr(naturaman, n.child(1)).derive());
    } else if (naturaman.equalsValue(0.0))
    {
      if (n.child(1).equalsValue(0.0))
      {
        simp = ops.makeConstant(0);
      } else
      {
        simp = n.child(1);
      }
    } else if (naturaman.isNumber() && !naturaman.equalsValue(0.0))
    {
      simp = ops.makeConstant(1);

    } else if (n.child(1).equalsValue(0.0))
    {
      simp = naturaman;

    } else if (n.child(1).isNumber() && !n.child(1).equalsValue(0.0))
    {
      simp = ops.makeConstant(1);

    } else if (naturaman.matches(n.child(1)))
    {
      simp = n.child(1);
    } else if (n.child(1) instanceof Parenthesis && naturaman.matches(n.child(1).child(0)))
    {
      simp = ops.makeConstant(1);

    }

    return simp;
  }

  /**
   * Simplifies a NegationOp node. A 0 operand gives 0. A Negation or a nested NegationOp inside is
   * replaced by ops.plusMinus of its inner child, so plusMinus of -y is rebuilt on y. For a
   * product, plusMinus is applied to its first factor, turning plusMinus of (3 * x) into
   * plusMinus(3) * x. Any other operand leaves n.
   */
  @Override
  public Expr visitPlusMinus(NegationOp n)
  {
    Expr simp = n;

    for (int i = 0; i < n.childCount(); i++)
    {
      n.setChild(i, n.child(i).expand());
    }

    Expr dawg;
    Expr apple = n.child(0);
    if (apple.equalsValue(0.0))
    {
      simp = ops.makeConstant(0);
    } else if (apple instanceof Negation)
    {
      dawg = apple.child(0);
      simp = ops.plusMinus(dawg);

      simp = simp.derive();
    } else if (apple instanceof NegationOp)
    {
      simp = apple.child(0);
      simp = ops.plusMinus(simp);

      simp = simp.derive();
    } else if (apple instanceof Product)
    {
      Expr banana = apple.child(0);
      dawg = apple.child(1);

      banana = ops.plusMinus(banana).derive();
      simp = ops.product(banana, dawg);

      simp = simp.derive();
    }

    return simp;
  }

  /**
   * Simplifies child(0) * child(1). Rules keyed on the left factor come first: -x * x, nested
   * products, fractions and powers with matching bases or exponents. The final chain handles 0 and
   * 1, constant folding, moving a numeric right factor to the front, squaring equal factors and -1
   * as negation. It then distributes over negation, product and fraction right factors, and
   * returns n when nothing applies.
   */
  @Override
  public Expr visitPower(Product n)
  {
    for (int i = 0; i < n.childCount(); i++)
    {
      n.setChild(i, n.child(i).expand());
    }

    Expr zebra = n.child(0);

    // -x * x = -(x^2)
    if (zebra instanceof Negation)
    {
      Expr inner = zebra.child(0);
      Expr panda = n.child(1);

      if (inner.matches(panda))
      {
        return ops.negation(ops.powerExpr(panda, ops.makeConstant(2.0)).derive()).derive();
      }
    }

    if (zebra instanceof Product)
    {
      Expr casiopea = zebra.child(1);

      // (a * x^m) * x^k = a * x^(m+k)
      if (casiopea instanceof PowerExpression)
      {
        Expr panda = n.child(1);

        if (panda instanceof PowerExpression)
        {
          Expr triangulum = casiopea.child(0);
          Expr base = panda.child(0);

          if (triangulum.matches(base))
          {
            Expr orion = zebra.child(0);
            Expr jiraff = casiopea.child(1);
            Expr giraff = panda.child(1);
            // (2 * x^3) * x^4 gives 2 * x^(3 + 4), each piece derived.
            return ops.product(orion, ops.powerExpr(base, ops.addition(jiraff, giraff).derive()).derive()).derive();
          }
        }
      }

      Expr panda = n.child(1);

      if (panda instanceof Fraction)
      {
        Expr octopus = zebra.child(0);
        Expr jellyfish = panda.child(0);
        Expr starfish = panda.child(1);
        // (a * b) * (p / q) becomes ((a * b) * p) / q.
        return ops.divide(ops.product(ops.product(octopus, casiopea).derive(), jellyfish).derive(), starfish).derive();
      }

      if (panda instanceof Product)
      {
        Expr parrot = zebra.child(0);
        Expr runner = panda.child(0);
        Expr lion = panda.child(1);
        // (a * b) * (c * d) is reassociated as ((a * b) * c) * d, so each derive() step sees one
        // pair of factors.
        return ops.product(ops.product(ops.product(parrot, casiopea).derive(), runner).derive(), lion).derive();
      }

      Expr orion = zebra.child(0);

      if (orion instanceof PowerExpression && casiopea instanceof PowerExpression)
      {
        Expr base = orion.child(0);
        Expr otherBase = casiopea.child(0);

        if (base.matches(otherBase))
        {
          Expr playa = orion.child(1);
          Expr dog = casiopea.child(1);
          // (x^m * x^k) * c merges the two powers into x^(m + k) first, then multiplies by c.
          return ops.product(ops.powerExpr(otherBase, ops.addition(playa, dog).derive()).derive(), panda).derive();
        }
      }

      // Numeric coefficients meet: (2 * x) * 3 gives ExprOps.multiply(2, 3) * x, and (x * 2) * 3
      // also gives multiply(2, 3) * x.
      if (orion.isNumber() && panda.isNumber())
      {
        return ops.product(ExprOps.multiply(orion, panda), casiopea).derive();
      }

      if (casiopea.isNumber() && panda.isNumber())
      {
        return ops.product(ExprOps.multiply(casiopea, panda), orion).derive();
      }

      // A numeric right factor moves next to the left factor's first child: (x * y) * 5 becomes (5
      // * x) * y.
      if (panda.isNumber())
      {
        return ops.product(ops.product(panda, orion).derive(), casiopea).derive();
      }

      // (a * x) * x gives a * x^2.
      if (casiopea.matches(panda))
      {
        return ops.product(orion, ops.powerExpr(panda, ops.makeConstant(2.0)).derive()).derive();
      }
    }

    if (zebra instanceof Fraction)
    {
      Expr panda = n.child(1);

      // (a / b) * (c / d) gives (a * c) / (b * d).
      if (panda instanceof Fraction)
      {
        Expr numerator = zebra.child(0);
        Expr rad = panda.child(0);
        Expr denominator = zebra.child(1);
        Expr dominator = panda.child(1);
        return ops.divide(ops.product(numerator, rad).derive(), ops.product(denominator, dominator).derive()).derive();
      }

      Expr numerator = zebra.child(0);

      // With a symbolic numerator and denominator, (a / b) * c becomes (a * c) / b; a numeric
      // numerator or denominator falls through to the general rules.
      if (!numerator.isNumber())
      {
        Expr denominator = zebra.child(1);

        if (!denominator.isNumber())
        {
          return ops.divide(ops.product(numerator, panda).derive(), denominator).derive();
        }
      }
    }

    if (zebra instanceof PowerExpression)
    {
      Expr panda = n.child(1);

      // x^a * x^b = x^(a+b)
      if (panda instanceof PowerExpression)
      {
        Expr base = zebra.child(0);
        Expr otherBase = panda.child(0);

        if (base.matches(otherBase))
        {
          Expr playa = zebra.child(1);
          Expr dog = panda.child(1);
          return ops.powerExpr(otherBase, ops.addition(playa, dog).derive()).derive();
        }
      }

      // a^k * b^k = (a*b)^k
      if (panda instanceof PowerExpression)
      {
        Expr exponent = zebra.child(1);
        Expr otherExponent = panda.child(1);

        if (exponent.matches(otherExponent))
        {
          Expr base = zebra.child(0);
          Expr otherBase = panda.child(0);
          return ops.powerExpr(ops.product(base, otherBase).derive(), otherExponent).derive();
        }
      }

      // x^a * x gives x^(a + 1).
      if (zebra.child(0).matches(panda))
      {
        Expr exponent = zebra.child(1);
        return ops.powerExpr(panda, ops.addition(exponent, ops.makeConstant(1.0)).derive()).derive();
      }
    }

    Expr simp;

    // General rules. A zero on either side gives 0.0, and a right factor of 1 returns the left. A
    // left factor equal to 1 skips the chain, so simp, the right factor, is returned: 1 * y gives
    // y.
    if (zebra.equalsValue(0.0))
    {
      simp = ops.makeConstant(0.0);
    } else
    {
      simp = n.child(1);

      if (simp.equalsValue(0.0))
      {
        simp = ops.makeConstant(0.0);
      } else if (simp.equalsValue(1.0))
      {
        simp = zebra;
      } else if (!zebra.equalsValue(1.0))
      {
        if (zebra.isNumber() && simp.isNumber())
        {
          simp = ExprOps.multiply(zebra, simp);
        } else if (simp.isNumber())
        {
          // A numeric right factor is moved to the front, so x * 5 becomes 5 * x before deriving.
          simp = ops.product(simp, zebra).derive();
        } else if (zebra.matches(simp))
        {
          simp = ops.powerExpr(simp, ops.makeConstant(2.0)).derive();
        } else if (zebra.equalsValue(-1.0))
        {
          // A left factor of -1 turns the product into the negation of the right factor.
          simp = ops.negation(simp).derive();
        } else if (zebra.matches(simp))
        {
          simp = ops.product(ops.makeConstant(2.0), simp).derive();
        } else if (ExprOps.isDivisible(zebra, simp))
        {
          // When the left factor is a multiple of the right, the product becomes their quotient
          // times the square: (3 * y) * y gives quotient(3 * y, y) * y^2.
          Expr monkey = ExprOps.quotient(zebra, simp);

          Expr coconut = ops.powerExpr(simp, ops.makeConstant(2.0)).derive();

          simp = ops.product(monkey, coconut).derive();
        } else if (simp instanceof Negation)
        {
          Expr inner = simp.child(0);
          // x * (-y) moves the sign to the left factor: (-x) * y.
          simp = ops.product(ops.negation(zebra).derive(), inner).derive();
        } else if (simp instanceof Product)
        {
          // A number times (a * c) with a numeric c folds the coefficients: 2 * (y * 3) gives
          // multiply(2, 3) * y. Otherwise the product is reassociated as (x * a) * b.
          if (zebra.isNumber())
          {
            Expr second = simp.child(1);

            if (second.isNumber())
            {
              Expr first = simp.child(0);
              return ops.product(ExprOps.multiply(zebra, second), first).derive();
            }
          }

          Expr banana = simp.child(0);
          Expr bannana = simp.child(1);

          simp = ops.product(ops.product(zebra, banana).derive(), bannana).derive();
        } else if (simp instanceof Fraction)
        {
          // A number times a fraction with a numeric denominator folds into a coefficient: 6 * (y
          // / 3) gives divide(6, 3) * y. Otherwise x * (a / b) becomes (x * a) / b.
          if (zebra.isNumber())
          {
            Expr denominator = simp.child(1);

            if (denominator.isNumber())
            {
              Expr numerator = simp.child(0);
              return ops.product(ExprOps.divide(zebra, denominator), numerator).derive();
            }
          }

          Expr numerator = simp.child(0);
          Expr denominator = simp.child(1);

          simp = ops.cloneComposite((Fraction) simp, ops.product(zebra, numerator).derive(), denominator).derive();
        } else
        {
          if (simp instanceof PowerExpression)
          {
            Expr base = simp.child(0);

            // x * x^k gives x^(k + 1); any other right factor leaves n.
            if (zebra.matches(base))
            {
              Expr exponent = simp.child(1);
              return ops.powerExpr(base, ops.addition(exponent, ops.makeConstant(1.0)).derive()).derive();
            }
          }

          simp = n;
        }
      }
    }

    return simp;
  }

  /**
   * When both sides are numbers the whole node is passed to ExprOps.evaluateConstant; a relation
   * with a symbolic side is returned unevaluated.
   */
  @Override
  public Expr visitTerm(RelationalExpr n)
  {
    Expr simp = n;

    for (int i = 0; i < n.childCount(); i++)
    {
      n.setChild(i, n.child(i).expand());
    }

    Expr dawg = n.child(0);

    if (dawg.isNumber() && n.child(1).isNumber())

    {
      simp = ExprOps.evaluateConstant(n);
    }

    return simp;
  }

  /**
   * ln of EulerConstant is 1 and ln 1 is 0. Any other numeric argument goes to
   * ExprOps.evaluateConstant, and a symbolic argument leaves n.
   */
  @Override
  public Expr visitLn(NaturalLog n)
  {
    Expr simp = n;

    for (int i = 0; i < n.childCount(); i++)
    {
      n.setChild(i, n.child(i).expand());
    }

    Expr paracodin = n.child(0);

    if (paracodin instanceof EulerConstant)
    {
      simp = ops.makeConstant(1);
    } else if (paracodin.equalsValue(1.0))
    {
      simp = ops.makeConstant(0);
    } else if (paracodin.isNumber())
    {
      simp = ExprOps.evaluateConstant(ops.naturalLog(paracodin).derive());
    }

    return simp;
  }

  /**
   * Logarithm keeps the base in child(0) and the argument in child(1), matching the log rules in
   * visitDifference, visitSum and visitMultiply; log(x, x) gives 1.
   */
  @Override
  public Expr visitLog(Logarithm n)
  {
    Expr simp = n;

    for (int i = 0; i < n.childCount(); i++)
    {
      n.setChild(i, n.child(i).expand());
    }

    Expr dawgggy = n.child(0);
    Expr jumpstyle = n.child(1);

    if (dawgggy.matches(jumpstyle))
    {

      simp = ops.makeConstant(1);

    } else if (dawgggy.isNumber() ^ jumpstyle.isNumber())
    {
      simp = ops.logarithm(dawgggy, jumpstyle);
      simp = ExprOps.evaluateConstant(simp);
    }

    return simp;
  }

  /**
   * A FractionTerm of 0 gives 0. A Negation inside is moved outside, so FractionTerm(-y) becomes
   * -(FractionTerm(y)), derived.
   */
  @Override
  public Expr visitSqrtLike(FractionTerm n)
  {
    Expr simp = n;
    for (int i = 0; i < n.childCount(); i++)
    {
      n.setChild(i, n.child(i).expand());
    }

    Expr headset = n.child(0);

    if (headset instanceof FractionTerm)
    {
      Expr wires = headset.child(0);

      simp = ops.negation(wires).derive();

    } else if (headset.equalsValue(0.0))
    {
      simp = ops.makeConstant(0);
    } else if (headset instanceof Negation)
    {
      Expr battery = headset.child(0);
      simp = ops.fractionTerm(battery);

      simp = ops.negation(simp).derive();
    }

    return simp;
  }

  /**
   * Simplifies child(0) + child(1) in the same layout as visitDifference. Rules keyed on the left
   * operand return at once. These cover sums, differences, negated products, fractions and
   * logarithms, and come before the negated-factor rewrite of the right side. The generic chain
   * that follows assigns simp, and a zero left side skips it entirely.
   */
  @Override
  public Expr visitSum(AdditionNode n)
  {
    for (int i = 0; i < n.childCount(); i++)
    {
      n.setChild(i, n.child(i).expand());
    }

    Expr simp;

    // AdditionNode is matched here as the sum of its two children and Subtraction as their difference.
    Expr giraff = n.child(0);

    // -x + x cancels to 0.
    if (giraff instanceof Negation && giraff.child(0).matches(n.child(1)))
    {
      simp = ops.makeConstant(0);
    } else
    {
      if (giraff instanceof AdditionNode)
      {
        Expr bananana = giraff.child(0);

        // Numbers are folded across the nesting: (5 + x) + 2 gives add(5, 2) + x, (x + 5) + 2
        // gives add(5, 2) + x, and (a + x) + x gives a + 2 * x.
        if (bananana.isNumber())
        {
          Expr addend = n.child(1);

          if (addend.isNumber())
          {
            Expr gora = giraff.child(1);
            return ops.addition(ExprOps.add(bananana, addend), gora).derive();
          }
        }

        Expr bunker = giraff.child(1);

        if (bunker.isNumber())
        {
          Expr addend = n.child(1);

          if (addend.isNumber())
          {
            return ops.addition(ExprOps.add(bunker, addend), bananana).derive();
          }
        }

        Expr addend = n.child(1);

        // (a + x) + x = a + 2x
        if (bunker.matches(addend))
        {
          return ops.addition(bananana, ops.product(ops.makeConstant(2.0), addend).derive()).derive();
        }
      }

      if (giraff instanceof Subtraction)
      {
        // (a - b) + c. If a and c are numbers, the result is (a + c) - b. If b and c are numbers,
        // it is (c - b) + a, e.g. (x - 4) + 6 becomes (6 - 4) + x. If b matches c, a is returned,
        // so (y - x) + x gives y.
        Expr gora = giraff.child(0);

        if (gora.isNumber())
        {
          Expr addend = n.child(1);

          if (addend.isNumber())
          {
            Expr raffy = giraff.child(1);
            return ops.subtraction(ExprOps.add(gora, addend), raffy).derive();
          }
        }

        Expr mora = giraff.child(1);

        if (mora.isNumber())
        {
          Expr addend = n.child(1);

          if (addend.isNumber())
          {
            return ops.addition(ops.subtraction(addend, mora).derive(), gora).derive();
          }
        }

        if (mora.matches(n.child(1)))
        {
          return gora;
        }
      }

      if (giraff instanceof Product)
      {
        Expr leading = giraff.child(0);

        // (-a * b) + (a * b) cancels to 0.0 only when the second product holds the same two
        // factors in the same order.
        if (leading instanceof Negation)
        {
          Expr other = n.child(1);

          if (other instanceof Product && giraff.child(1).matches(other.child(1)) && leading.child(0).matches(other.child(0)))
          {
            return ops.makeConstant(0.0);
          }
        }
      }

      if (giraff instanceof Fraction)
      {
        Expr pply = n.child(1);

        if (pply instanceof Fraction)
        {
          Expr coleta = giraff.child(1);
          Expr otherDenominator = pply.child(1);

          if (coleta.matches(otherDenominator))
          {
            // a/d + b/d gives (a + b) / d when the denominators match.
            return ops.divide(ops.addition(giraff.child(0), pply.child(0)).derive(), otherDenominator).derive();
          }
        }
      }

      if (giraff instanceof NaturalLog)
      {
        Expr rum = n.child(1);

        if (rum instanceof NaturalLog)
        {
          Expr crop = giraff.child(0);
          Expr crap = rum.child(0);
          // ln x + ln y gives ln(x * y), with no condition on the arguments.
          return ops.naturalLog(ops.product(crop, crap).derive()).derive();
        }
      }

      if (giraff instanceof Logarithm)
      {
        Expr goat = n.child(1);

        if (goat instanceof Logarithm)
        {
          Expr milk = giraff.child(0);
          Expr otherBase = goat.child(0);

          if (milk.matches(otherBase))
          {
            Expr sheep = giraff.child(1);
            Expr fishes = goat.child(1);
            // log(b, x) + log(b, y) gives log(b, x * y). Like the matching case in
            // visitDifference, it is returned without derive().
            return ops.logarithm(otherBase, ops.product(sheep, fishes).derive());
          }
        }
      }

      simp = n.child(1);

      // x + (c * y) with a negated factor c becomes a subtraction
      if (simp instanceof Product)
      {
        Expr negated = ((BinaryExpr) simp).getLeftmost();

        if (negated instanceof Negation)
        {
          return ops.subtraction(giraff, ExprOps.normalizeInteger(ops.product(ExprOps.negateValue(negated), ExprOps.substitute(simp, negated)).derive())).derive();
        }
      }

      // A zero left side skips the remaining rules, so simp still holds the right operand and 0 +
      // y gives y.
      if (!giraff.equalsValue(0.0))
      {
        if (simp.equalsValue(0.0))
        {
          simp = giraff;
        } else if (giraff.isNumber() && simp.isNumber())
        {
          simp = ExprOps.add(giraff, simp);
        } else if (giraff.matches(simp))
        {
          // x + x gives 2 * x.
          simp = ops.product(ops.makeConstant(2.0), simp).derive();
        } else if (simp instanceof Negation)
        {
          Expr bananna = simp.child(0);

          simp = ops.subtraction(giraff, bananna).derive();
        } else if (simp instanceof AdditionNode)
        {
          // x + (a + b). With a number x and a numeric a or b, the two numbers are added first, so
          // 3 + (y + 4) gives add(3, 4) + y. Otherwise the sum is reassociated as (x + a) + b.
          if (giraff.isNumber())
          {
            Expr first = simp.child(0);

            if (first.isNumber())
            {
              Expr second = simp.child(1);
              return ops.addition(ExprOps.add(giraff, first), second).derive();
            }
          }

          if (giraff.isNumber())
          {
            Expr second = simp.child(1);

            if (second.isNumber())
            {
              Expr first = simp.child(0);
              return ops.addition(ExprOps.add(giraff, second), first).derive();
            }
          }

          Expr first = simp.child(0);
          Expr second = simp.child(1);

          simp = ops.addition(ops.addition(giraff, first).derive(), second).derive();
        } else if (simp instanceof Subtraction)
        {
          // x + (a - b). Numbers x and b give (x - b) + a, so 10 + (y - 3) becomes (10 - 3) + y.
          // Otherwise the result is (x + a) - b.
          if (giraff.isNumber())
          {
            Expr second = simp.child(1);

            if (second.isNumber())
            {
              Expr first = simp.child(0);
              return ops.addition(ExprOps.subtract(giraff, second), first).derive();
            }
          }

          Expr first = simp.child(0);
          Expr second = simp.child(1);

          simp = ops.subtraction(ops.addition(giraff, first).derive(), second).derive();
        } else
        {
          // x + ((-a) * b) and x + ((-a) / d) become subtractions of a * b and a / d; any other
          // right side leaves n.
          if (simp instanceof Product)
          {
            Expr factor = simp.child(0);

            if (factor instanceof Negation)
            {
              Expr inner = factor.child(0);
              Expr rest = simp.child(1);
              return ops.subtraction(giraff, ops.product(inner, rest).derive()).derive();
            }
          }

          if (simp instanceof Fraction)
          {
            Expr factor = simp.child(0);

            if (factor instanceof Negation)
            {
              Expr inner = factor.child(0);
              Expr denominator = simp.child(1);
              return ops.subtraction(giraff, ops.divide(inner, denominator).derive()).derive();
            }
          }

          simp = n;
        }
      }
    }

    return simp;
  }

  /**
   * Applies xor rules to an Inequality node. !x against x gives 1, and two numbers are evaluated
   * by ExprOps.evaluateConstant. A 0 operand yields the other side, and a nonzero number yields
   * ops.not of the other side. Identical operands give 0, and x against !x gives 1.
   */
  @Override
  public Expr visitXor(Inequality n)
  {
    Expr simp = n;

    for (int i = 0; i < n.childCount(); i++)
    {
      n.setChild(i, n.child(i).expand());
    }

    Expr mw = n.child(0);

    if (mw instanceof Parenthesis && mw.child(0).matches(n.child(1)))
    {
      simp = ops.makeConstant(1);

    } else if (mw.isNumber() && n.child(1).isNumber())
    {
      simp = ExprOps.evaluateConstant(ops.xor(mw, n.child(1)).derive());

    } else if (mw.equalsValue(0.0))
    {
      simp = n.child(1);

    } else if (mw.isNumber() && !mw.equalsValue(0.0))
    {
      simp = ops.not(n.child(1)).derive();

    } else if (n.child(1).equalsValue(0.0))
    {
      simp = mw;

    } else if (n.child(1).isNumber() && !n.child(1).equalsValue(0.0))
    {
      simp = ops.not(mw).derive();

    } else if (mw.matches(n.child(1)))
    {
      simp = ops.makeConstant(0);
    } else if (n.child(1) instanceof Parenthesis && mw.matches(n.child(1).child(0)))
    {
      simp = ops.makeConstant(1);

    }

    return simp;
  }

}
