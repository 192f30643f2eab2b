/*
 * Binary node whose numeric value is the remainder of left by right. A zero divisor gives positive
 * or negative infinity according to the dividend's sign, and toFraction and derive use fraction
 * modulo to match. accept integrates symbolically. multiply and divideBy both build
 * (left.op(e)·right − left·right.op(e)) / right². The static operatorKind is shared by every
 * instance.
 */
package com.c.a.expr;

public class Quotient extends MultiplicativeNode {
  public static DivisionStyle operatorKind = DivisionStyle.dup;

  Quotient() {
  }

  /**
   * Matches an Antiderivative over a divisor that depends on the Antiderivative's right child,
   * returning the integral of 1/right with respect to that child; returns null otherwise.
   */
  private Expr cancelConstantFactor(Expr diffTarget, Integral2 integralExpr) {
    if (left instanceof Antiderivative) {
      Antiderivative antiderivative = (Antiderivative)left;
      if (dependsOn(right, antiderivative.right)) {
        return integralExpr.create(factory.divide(factory.makeConstant(1.0), right), antiderivative.right.copy());
      }
    }
    return null;
  }

  public double value() {
    double dividend = left.value();
    double divisor = right.value();
    if(divisor == 0.0) {
      if (dividend < 0) {
          return Double.NEGATIVE_INFINITY;
      } else {
          return Double.POSITIVE_INFINITY;
      }
    }
    // Java's % keeps the dividend's sign, so -7 and 3 give -1 here.
    return dividend % divisor;
  }

  /**
   * Same zero-divisor rule as value(), but a negative remainder is shifted up by the divisor's magnitude, e.g.
   * -7 with 3 gives -1 + 3 = 2.
   */
  public double evaluateWith(double dividend, double divisor) {
	  if(divisor == 0.0) {
		  if (dividend < 0) {
			  return Double.NEGATIVE_INFINITY;
		  } else {
			  return Double.POSITIVE_INFINITY;
		  }
	  } else {
		  double result = dividend % divisor;
	      if (result < 0) {
	    	  result += Math.abs(divisor);
	      }
	      return result;
	  }
  }

  public Expr accept(Integral2 integralExpr2) {
    // Constant numerator: c/x gives c·ln|x|, c/k gives c·x/k, and c/(k·x+m) or c/(x+m) give c
    // times the log of the absolute sum, scaled by 1/k in the first form. Any other divisor is
    // rewritten as c·right^-1 and integrated.
    if (left.isConstant()) {
      if (right.matches(integralExpr2.variable)) {
      	NaturalLog expr = factory.naturalLog(factory.absoluteValue(right));
        return factory.product(left, expr)
        		.derive();
      } else if (right.isConstant()) {
      	Expr expr = factory.divide(factory.product(left, integralExpr2.variable.copy()), right);
      	return expr.derive();
      } else if(right instanceof AdditionNode2) {
      	AdditionNode2 addNode = (AdditionNode2) right;
      	if(addNode.left instanceof Product) {
      		Product product = (Product) addNode.left;
      		if(product.left.isConstant() &&
      				product.right.matches(integralExpr2.variable) &&
      				addNode.right.isConstant()) {
      			Expr quotient = factory.divide(factory.makeConstant(1.0), product.left.copy()).derive();
      			NaturalLog natLog = factory.naturalLog(factory.absoluteValue(addNode));
          	return factory.product(left, factory.product(quotient, natLog)
          			.derive()).derive();
      		}
      	}
      	if(addNode.left.matches(integralExpr2.variable) && addNode.right.isConstant()) {
      		NaturalLog expr = factory.naturalLog(factory.absoluteValue(addNode));
      		return factory.product(left, expr).derive();
      	}
      }
      Expr reciprocal = factory.powerExpr(right, factory.signedConstant(-1.0)).derive();
      return factory.product(left,
      		reciprocal)
      		.derive().accept(integralExpr2);
    } else if(right.isConstant()) {
    	// A constant divisor is pulled out as 1/right times the integral of the numerator.
    	Expr quotient = factory.divide(factory.makeConstant(1.0), right);
    	Expr integral = left.accept(integralExpr2);
    	return factory.product(quotient, integral).derive();
    } else {
      // When neither side is constant, the Antiderivative rule is tried first; otherwise the
      // result stays an unevaluated integral of left·(1/right), built through create.
      if (left instanceof Antiderivative) {
        Expr expr = cancelConstantFactor(integralExpr2.variable, integralExpr2);
        if(expr != null) {
          return expr;
        }
      }
      Expr reciprocal = factory.divide(factory.makeConstant(1.0), right).derive();
      Expr multiplicand = factory.product(left, reciprocal).derive();
      return integralExpr2.create(multiplicand,
          integralExpr2.variable.copy());
    }
  }

  public Expr replaceRef(ExpressionHolder ref) {
    return defaults.visit(this, ref);
  }

  /**
   * Rotates a/(b/c) into (a/b)/c by reusing the right node as the root, repeating down the right
   * spine when negate is set.
   */
  public Expr withSign(boolean negate) {
    if (right instanceof Quotient) {
      Quotient quotient1 = (Quotient)right;
      right = quotient1.left;
      quotient1.left = this;
      if (negate) {
          return quotient1.withSign(negate);
      }else {
          return quotient1;
      }
    } else {
      return this;
    }
  }

  public Expr replaceNode(ExpressionHolder ref) {
    return printer.visit(this, ref);
  }

  public boolean isEquivalent(Expr expr) {
    return false;
  }

  public Expr divide(Expr expr) {
    return this;
  }

  /**
   * A divisor of 1 yields left. Two constants with a nonzero divisor fold to their fraction
   * remainder, so a zero divisor keeps the node for value() to report infinity.
   */
  public Expr derive() {
    Expr expr = this;
    if (right.equalsValue(1.0)) {
        expr = left;
    }else if (left.isConstant() && right.isConstant() && !right.equalsValue(0.0)) {
		  SignedFraction result = left.toFraction().modulo(right.toFraction());
		  expr = result.toExpr();
	}
    return expr;
  }

  public Expr expand() {
    return resolver.visitAbs(this);
  }

  /**
   * Both multiplied terms start from copies, so the original left and right stay intact for the
   * other products; the square uses a further copy of right.
   */
  public Expr multiply(Expr expr) {
    Expr add2 = left;
    Expr sub3 = right;
    Expr multiplier = add2.copy().multiply(expr);
    Expr multiplicand = sub3.copy().multiply(expr);
    return factory.divide(factory.subtraction(factory.product(multiplier, sub3).derive(), factory.product(add2, multiplicand)
        .derive()).derive(), factory.powerExpr(sub3.copy(), factory.makeConstant(2.0)).derive()).derive();
  }

  public Expr divideBy(Expr expr) {
    Expr add2 = left;
    Expr sub3 = right;
    Expr multiplier = add2.copy().divideBy(expr);
    Expr multiplicand = sub3.copy().divideBy(expr);
    return factory.divide(factory.subtraction(factory.product(multiplier, sub3).derive(), factory.product(add2, multiplicand)
        .derive()).derive(), factory.powerExpr(sub3.copy(), factory.makeConstant(2.0)).derive()).derive();
  }

  public boolean isRational() {
    return false;
  }

  protected SignedFraction toFraction() {
    return left.toFraction().modulo(right.toFraction());
  }

  public Expr removeFrom(Expr expr2) {
    Expr expr = this;
    if (expr2 == this || expr2 == null) {
      // With this or null as target, a left sum or difference a±b becomes a/right ± b/right, each
      // term processed recursively, and that sum node is returned in place of the quotient. Only
      // the first term gets a copy of right.
      if (left instanceof AdditionNode2 || left instanceof AdditiveOp) {
        // distribute the divisor over both terms of the sum
        BinaryExpr left = (BinaryExpr)this.left;
        left.left = factory.quotient(left.left, right.copy());
        left.right = factory.quotient(left.right, right);
        left.left = left.left.removeFrom(left.left);
        left.right = left.right.removeFrom(left.right);
        return left;
      } else if (left instanceof BinaryVisitor || right instanceof BinaryVisitor) {
        expr = super.removeFrom(expr2);
      }
    } else {
      // Any other target is removed from both sides, and this node is kept.
      left = left.removeFrom(expr2);
      right = right.removeFrom(expr2);
    }
    return expr;
  }

  /**
   * Structural match: only another Quotient whose first and second children match left and right.
   */
  public boolean matches(Expr expr2) {
    boolean result = true;
    if (expr2 instanceof Quotient) {
      if (!this.left.matches(expr2.child(0))) {
        result = false;
      } else if (!this.right.matches(expr2.child(1))) {
        result = false;
      }
    } else {
      result = false;
    }
    return result;
  }

  public Expr getRightmost() {
    return right instanceof Quotient ? ((BinaryExpr)right).getRightmost() : right;
  }

  public Precedence precedence() {
    return Precedence.multiplicative;
  }

  public Expr copy() {
    return factory.quotient(left.copy(), right.copy());
  }

  /**
   * Expands both sides in place and returns this same node.
   */
  public Expr expandAll() {
    this.left = this.left.expandAll();
    this.right = this.right.expandAll();
    return this;
  }
}
