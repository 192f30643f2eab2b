/*
 * Binary product node. value and toFraction multiply both sides, and derive folds constants and
 * drops factors of 0 or 1. accept(Integral2) integrates by trying table cases, then
 * factorCommonTerm, then extractPowerTerm, and finally integration by parts in combineTerms.
 * divide, divideBy, withSign and inverted change left and right in place.
 */
package com.c.a.expr;

public class Product extends MultiplicativeNode {
  Product() {
  }

  /**
   * When one factor is an Antiderivative and the other depends on its right child, returns the
   * integral of that other factor over a copy of the right child; null tells accept to try the
   * next rule.
   */
  private Expr factorCommonTerm(Expr variable, Integral2 integralExpr) {
    if (right instanceof Antiderivative) {
      Antiderivative prefixExpr = (Antiderivative)right;
      if (dependsOn(left, prefixExpr.right)) {
          return integralExpr.create(left,
              prefixExpr.right.copy());
      }
    }
    if (left instanceof Antiderivative) {
      Antiderivative prefixExpr1 = (Antiderivative)left;
      if (dependsOn(right, prefixExpr1.right)) {
          return integralExpr.create(right,
              prefixExpr1.right.copy());
      }
    }
    return null;
  }

  // integration by parts
  public static Expr combineTerms(Expr variable, Expr factor1, Expr factor2, Integral2 integralExpr) {
    // Result is factor1 times the integral of factor2, minus the integral of
    // Antiderivative(factor1) times a copy of that integral.
    Antiderivative antiderivative1 = factory.antiderivative(factor1.copy(), variable.copy());
    Expr result;
    Integral2 integral;
    // For a definite Integral, the first term is an AbsIntegral over copies of the lower and upper
    // bounds, and the integral of factor2 is built as an Integral2 rather than through create; the
    // indefinite branch uses create for both integrals.
    if (integralExpr instanceof Integral) {
      integral = factory.integral2(factor2.copy(), variable.copy());
      Integral definiteIntegral = (Integral)integralExpr;
      AbsIntegral absExpr = factory.absIntegral(definiteIntegral.lowerBound.copy(), definiteIntegral.upperBound.copy(),
          factory.product(factor1, integral),
          definiteIntegral.variable.copy());
      Expr integral2 = integralExpr.create(factory.product(antiderivative1, integral
          .copy()), variable.copy());
      result = factory.subtraction(absExpr, integral2);
    } else {
      Expr integral1 = integralExpr.create(factor2.copy(), variable.copy());
      Expr product = factory.product(factor1, integral1);
      integral = integralExpr.create(factory.product(antiderivative1, integral1.copy()), variable.copy());
      result = factory.subtraction(product, integral);
    }
    return result;
  }

  /**
   * Substitution rule. If the normalized right factor equals the normalized product of the left
   * factor's inner part and the variable, it integrates the outer form with the variable in place
   * of that inner part, then substitutes the inner part back. Returns null when no form matches.
   */
  private Expr extractPowerTerm(Expr variable, Integral2 definiteIntegral) {
    Expr expr31 = Simplifier.normalize(this.right);
    Expr expr = this.left;
    if (expr instanceof PowerExpression) {
      PowerExpression powerExpr3 = (PowerExpression)expr;
      Expr expr32;
      // With a constant base, the exponent is the inner part; otherwise the base is the inner
      // part, and the exponent must then be constant.
      if (powerExpr3.left.isConstant()) {
          expr32 = Simplifier.normalize(
              powerExpr3.right.copy().multiply(variable).expand());
          if (expr32.matches(expr31)) {
              return factory.powerExpr(powerExpr3.left.copy(), variable.copy())
                  .accept(definiteIntegral).replaceSubtree(variable, powerExpr3.right);
          }
      }else {
          expr32 = Simplifier.normalize(
              powerExpr3.left.copy().multiply(variable).expand());
          if (powerExpr3.right.isConstant() && expr32.matches(expr31)) {
              return factory.powerExpr(variable.copy(), powerExpr3.right.copy())
                  .accept(definiteIntegral).replaceSubtree(variable, powerExpr3.left);
          }
      }
    }
    if (expr instanceof TrigFunction) {
      TrigFunction trigFunction = (TrigFunction)expr;
      Expr expr33 = Simplifier.normalize(
          trigFunction.base.copy().multiply(variable).expand());
      if (expr33.matches(expr31)) {
          return factory.trig(trigFunction.functionName, variable.copy())
              .accept(definiteIntegral).replaceSubtree(variable,
              trigFunction.base);
      }
    }
    if (expr instanceof Fraction) {
      Fraction expr34 = (Fraction)expr;
      if (expr34.left.equalsValue(1.0) &&
          Simplifier.normalize(expr34.right.copy().multiply(variable).expand())
          .matches(expr31)) {
          return factory.divide(expr34.left, variable.copy())
              .accept(definiteIntegral).replaceSubtree(variable, expr34.right);
      }
    }
    return null;
  }

  public double value() {
    return left.value() * right.value();
  }

  public Expr accept(Integral2 integral2) {
    Expr result;
    Expr expr3 = integral2.variable;
    // Constant left factor: c·x gives c·x²/2, and any other right side is integrated with c kept
    // outside.
    if (left.isConstant()) {
      if (right.matches(expr3)) {
        return factory.product(left,
        		factory.divide(factory.powerExpr(expr3, factory.makeConstant(2.0)), factory.makeConstant(2.0)));
      } else {
        return factory.product(left, right.accept(integral2));
      }
    } else {
    	// Each of these pairs integrates to one of its own factors, in either order: sec·tan gives
    	// sec, and csc·cot gives −csc.
    	if(left instanceof TrigFunction && right instanceof TrigFunction) {
    		TrigFunction trigFunction = (TrigFunction)left;
    		Expr expr = trigFunction;
    		TrigFunction otherFunction = (TrigFunction)right;
    		if(trigFunction.matches("sec", expr3) && otherFunction.matches("tan", expr3)) {
    			return expr;
    		} else if(trigFunction.matches("tan", expr3) && otherFunction.matches("sec", expr3)) {
    			return otherFunction;
    		} else if(trigFunction.matches("csc", expr3) && otherFunction.matches("cot", expr3)) {
    			return factory.negation(expr);
    		}else if(trigFunction.matches("cot", expr3) && otherFunction.matches("csc", expr3)) {
    			return factory.negation(otherFunction);
    		}
    	}
      // x·x gives x³/3 and x·c gives c·x²/2; other products fall through to the general rules.
      if(left.matches(expr3)) {
      	if(right.matches(expr3)) {
      		return factory.divide(factory.powerExpr(expr3, factory.makeConstant(3.0)), factory.makeConstant(3.0));
      	} else if(right.isConstant()) {
      		return factory.product(right,
      				factory.divide(factory.powerExpr(expr3, factory.makeConstant(2.0)), factory.makeConstant(2.0)));
      	}
      }
      result = factorCommonTerm(expr3, integral2);
      if (result == null) {
        result = extractPowerTerm(expr3, integral2);
        if (result == null) {
          Expr expr4 = left;
          Expr expr5 = right;
          // Orders the factors by kindOf so that the lower-ranked one, or left on a tie, becomes
          // factor1. combineTerms wraps factor1 in an Antiderivative while integrating factor2.
          if (expr4.kindOf(expr3).compareTo(expr5.kindOf(expr3)) > 0) {
            expr4 = right;
            expr5 = left;
          }
          result = combineTerms(expr3, expr4, expr5, integral2);
        }
      }
      return result;
    }
  }

  public Expr replaceRef(ExpressionHolder ref) {
    return defaults.visit(this, ref);
  }

  /**
   * With negate set, both factors are sign-adjusted first; a right-nested a·(b·c) is then rebuilt
   * as (a·b)·c.
   */
  public Expr withSign(boolean negate) {
    Product mulop = this;
    if (negate) {
      left = left.withSign(negate);
      right = right.withSign(negate);
    }
    if (right instanceof Product) {
        mulop = factory.product(
             factory.product(left, right.child(0)),
             right.child(1));
    }
    return mulop;
  }

  public Expr replaceNode(ExpressionHolder ref) {
    return printer.visit(this, ref);
  }

  /**
   * Besides a match on the node or either factor, or equivalence of either factor, a product
   * argument p counts when this is equivalent to p's left factor and a copy of this divided by
   * that factor is equivalent to p's right factor.
   */
  public boolean isEquivalent(Expr expr1) {
    boolean equivalence = true;
    if (!matches(expr1) && !left.matches(expr1) && !right.matches(expr1) &&
        !left.isEquivalent(expr1) && !right.isEquivalent(expr1)) {
      if ((expr1 instanceof Product)) {
        Product product = (Product)expr1;
        if ((isEquivalent(product.left)) && (copy().divide(product.left).isEquivalent(product.right))) {
          return equivalence;
        }
      }
      equivalence = false;
    }
    return equivalence;
  }

  /**
   * Tries, in order: a whole-node match giving 1, a matching factor, an equivalent right factor, a
   * left factor containing expr1, an equivalent left factor, and for a product divisor each of its
   * factors in turn. If none applies, this comes back unchanged.
   */
  public Expr divide(Expr expr1) {
    Expr expr = this;
    if (matches(expr1)) {
      expr = factory.makeConstant(1.0);
    } else if (left.matches(expr1)) {
      expr = right == expr1 ? left : right;
    } else if (right.matches(expr1)) {
        return left;
    } else if(right.isEquivalent(expr1)) {
    	// Division here changes this node in place; if that side reduces to 1, the other side is
    	// returned instead of the product.
    	right = right.divide(expr1);
        if(right.equalsValue(1.0)) {
        	return left;
        }
    } else if(left.containsSub(expr1)) {
    	left = left.divide(expr1);
    	if(left.equalsValue(1.0)) {
    		return right;
    	}
		} else if (right.matches(expr1)) {
			return left;
		} else if (left.matches(expr1)) {
			return right;
    } else if(right.isEquivalent(expr1)) {
    	right = right.divide(expr1);
    	if (right.equalsValue(1.0)) {
    		return left;
    	}
    } else if(left.isEquivalent(expr1)) {
    	left = left.divide(expr1);
    	if (left.equalsValue(1.0)) {
    		return right;
    	}
    } else if (expr1 instanceof Product) {
    	Product expr2 = (Product)expr1;
    	expr = divide(expr2.left).divide(expr2.right);
    }
    return expr;
  }

  /**
   * Unless debug is set, an integer constant product folds to a signed constant, so 2·3 gives 6. A
   * zero factor is returned before any factor of 1 is dropped, so 0·1 gives 0.
   */
  public Expr derive() {
    Expr expr = this;
    if (!debug) {
        if (this.isIntegerConstant()) {
            return factory.signedConstant(value());
        }else if (left.equalsValue(0.0)) {
            return left;
        }else if (right.equalsValue(0.0)) {
            return right;
        }else if (right.equalsValue(1.0)) {
            return left;
        }else if (left.equalsValue(1.0)) {
            return right;
        }
    }
    return expr;
  }

  /**
   * An ExpressionVisitor on the left goes to visitPre, else one on the right goes to visitPost,
   * else visitPower is used unless a side is an ExprList, which leaves this as is.
   */
  public Expr expand() {
    Expr expr = this;
    if (left instanceof ExpressionVisitor) {
        expr = simplifier.visitPre(this);
    }else if (right instanceof ExpressionVisitor) {
        expr = simplifier.visitPost(this);
    }else if (!(left instanceof ExprList) && !(right instanceof ExprList)) {
        expr = resolver.visitPower(this);
    }
    return expr;
  }

  /**
   * Distributes expr over the factors as (left·expr)·right + left·(right·expr), using a copy of
   * each factor in the term where it is not multiplied.
   */
  public Expr multiply(Expr expr) {
    Expr add1 = left;
    Expr sub2 = right;
    Expr multiplier = add1.copy();
    Expr multiplicand = sub2.copy();
    return factory.addition(factory.product(add1.multiply(expr), multiplicand)
        .derive(), factory.product(multiplier, sub2.multiply(expr))
        .derive()).derive();
  }

  /**
   * When both factors contain expr, the result is left.divideBy(expr)·right +
   * left·right.divideBy(expr), with the first term built on copies. When only one does, that
   * factor is replaced in place and derive runs. When neither does, the result is 0.
   */
  public Expr divideBy(Expr expr) {
    Expr expr1;
    if (left.containsAny(expr)) {
        Expr multiplier;
        Expr expr2;
        if (right.containsAny(expr)) {
            multiplier = left.copy().divideBy(expr);
            expr2 = right.copy();
            Expr expr31 = factory.product(multiplier, expr2)
                .derive();
            multiplier = left;
            expr2 = right.divideBy(expr);
            Expr expr32 = factory.product(multiplier, expr2)
                .derive();
            expr1 = factory.addition(expr31, expr32)
                .derive();
        }else {
            left = left.divideBy(expr);
            expr1 = derive();
        }
    }else if (right.containsAny(expr)) {
        right = right.divideBy(expr);
        expr1 = derive();
    }else {
        expr1 = factory.makeConstant(0.0);
    }
    return expr1;
  }

  protected SignedFraction toFraction() {
    return left.toFraction().times(right.toFraction());
  }

  /**
   * Follows nested left products, so (a·b)·c gives a; getRightmost mirrors this on the right.
   */
  public Expr getLeftmost() {
    return left instanceof Product ? ((Product)left).getLeftmost() : left;
  }

  public Expr getRightmost() {
    return right instanceof Product ? ((Product)right).getRightmost() : right;
  }

  public Precedence precedence() {
    return Precedence.multiplicative;
  }

  public boolean isSubsetOf(Expr subexpr) {
    return left.isSubsetOf(subexpr) || right.isSubsetOf(subexpr);
  }

  /**
   * Always returns this after in-place edits. x^a·x^b gets exponents a−b and b·2; y·x^b with y
   * equivalent to x gets left y/x and exponent b+1; y·y with equivalent sides gets left y/y and
   * right y².
   */
  public Expr inverted() {
    if ((this.left instanceof PowerExpression) && (this.right instanceof PowerExpression)) {
      PowerExpression powerExpr6 = (PowerExpression)this.left;
      PowerExpression powerExpr7 = (PowerExpression)this.right;
      if (powerExpr6.left.matches(powerExpr7.left)) {
        powerExpr6.right = factory.subtraction(powerExpr6.right,
        		powerExpr7.right.copy()).expand();
        powerExpr7.right = factory.product(powerExpr7.right,
        		factory.makeConstant(2.0)).expand();
      }
    } else if ((this.right instanceof PowerExpression)) {
      PowerExpression powerExpr2 = (PowerExpression)this.right;
      if (this.left.isEquivalent(powerExpr2.left)) {
      	this.left = this.left.divide(powerExpr2.left);
        powerExpr2.right = factory.addition(powerExpr2.right,
        		factory.makeConstant(1.0)).expand();
      }
    } else if (this.left.isEquivalent(this.right)) {
    	this.left = this.left.divide(this.right).expand();
      this.right = factory.powerExpr(this.right, factory.makeConstant(2.0));
    }
	return this;
  }
}
