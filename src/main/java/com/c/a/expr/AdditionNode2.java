/*
 * Shared behaviour for additive binary nodes, which rewrite their two operands in place and return
 * either this node or a tree rebuilt around it. Multiplication and division are passed down to
 * both operands. inverted tries several factorings: pulling a leading negation out of a
 * subtraction, merging two integrals over the same variable and bounds, pulling a shared right
 * operand out of two BinaryOp children, combining two FractionTerm children, or dividing out a
 * factor both sides share. Many methods assign to left and right directly, so a caller that needs
 * the original tree must copy it first.
 */
package com.c.a.expr;

abstract class AdditionNode2 extends BinaryExpr implements ExprVisitor {

  @Override
  public Expr accept(Integral2 visitor) {
    // Each operand is copied before the visitor runs, so the visitor works on copies. The results
    // then replace the operands, and this same node is returned.
    Expr leftResult = left.copy().accept(visitor);
    Expr rightResult = right.copy().accept(visitor);
    left = leftResult;
    right = rightResult;
    return this;
  }

  public Expr getRight() {
    return right;
  }

  @Override
  public Expr multiply(Expr factor) {
    // The factor is distributed to each operand. If an operand's own multiply throws, that operand
    // is joined with the factor as an unevaluated partialDerivative instead.
    try {
      left = left.multiply(factor);
    } catch (Exception e) {
      left = factory.partialDerivative(left, factor);
    }
    try {
      right = right.multiply(factor);
    } catch (Exception e) {
      right = factory.partialDerivative(right, factor);
    }
    // derive() in BinaryExpr returns this node, so unless a subclass overrides it, the rewritten
    // sum itself is returned.
    return derive();
  }

  @Override
  public Expr divideBy(Expr divisor) {
    // This uses the same fallback as multiply, but this node is returned directly instead of going
    // through derive().
    try {
      left = left.divideBy(divisor);
    } catch (Exception e) {
      left = factory.partialDerivative(this.left, divisor);
    }
    try {
      right = right.divideBy(divisor);
    } catch (Exception e) {
      right = factory.partialDerivative(this.right, divisor);
    }
    return this;
  }

  @Override
  public Precedence precedence() {
    return Precedence.additive;
  }

  @Override
  public ExprType kind() {
    return ExprType.addop;
  }

  @Override
  public Expr inverted() {
    Expr result = this;
    Expr candidate = right;
    if (this instanceof Subtraction) {
      // Walk down the left spine to a leading negation and pull it out of the whole expression.
      Expr multiplier = left;
      BinaryExpr current = this;
      // The loop stops at the first left child that is not a MultiplicativeNode. current ends as
      // the deepest multiplicative node, or as this node itself when left is not multiplicative.
      while (multiplier instanceof MultiplicativeNode) {
        current = (BinaryExpr) multiplier;
        multiplier = ((MultiplicativeNode) multiplier).left;
      }
      if (multiplier instanceof Negation) {
        // The negation is removed in place by pointing its parent's left at the negated operand.
        // When current is this node, left itself changes before the addition below reads it.
        current.left = ((Negation) multiplier).operand;
        return factory.negation(factory.addition(left, right));
      }
    }
    // The branches are tried in order and only the first whose type test matches runs, so two
    // Integral2 operands never reach the common-factor search.
    if (left instanceof Integral2 && right instanceof Integral2) {
      result = mergeLike((Integral2) left, (Integral2) right);
    } else if (left instanceof BinaryOp && right instanceof BinaryOp) {
      result = rebalanceNested((BinaryOp) left, (BinaryOp) right);
    } else if (left instanceof FractionTerm && right instanceof FractionTerm) {
      result = combineScaled((FractionTerm) left, (FractionTerm) right);
    } else {
      // Look for a factor shared by both operands and factor it out.
      boolean common = left.isEquivalent(candidate);
      if (!common) {
        // For a right operand p*q, the tests run on the whole product, then q, then q's base if q
        // is a power, then p, then p's base if p is a power. The search stops at the first one
        // equivalent to left.
        if (candidate instanceof Product) {
          candidate = ((Product) candidate).right;
          common = left.isEquivalent(candidate);
          if (!common && candidate instanceof PowerExpression) {
            candidate = ((PowerExpression) candidate).left;
            common = left.isEquivalent(candidate);
          }
          if (!common) {
            candidate = ((Product) right).left;
            common = left.isEquivalent(candidate);
            if (!common && candidate instanceof PowerExpression) {
              candidate = ((PowerExpression) candidate).left;
              common = left.isEquivalent(candidate);
            }
          }
        } else if (candidate instanceof PowerExpression) {
          candidate = ((PowerExpression) candidate).left;
          common = left.isEquivalent(candidate);
        }
      }
      if (common) {
        // Copying separates the factor from the right operand, whose subtree the division on the
        // next lines may rewrite in place.
        candidate = candidate.copy();
        left = left.divide(candidate);
        right = right.divide(candidate);
        result = factory.product(candidate, this).expand();
      }
    }
    return result;
  }

  @Override
  public boolean isEquivalent(Expr operand) {
    // A sum counts as equivalent to an operand when it matches it structurally, or when both of
    // its terms are equivalent to it.
    return matches(operand)
        || (left.isEquivalent(operand) && right.isEquivalent(operand));
  }

  @Override
  public ExprKind kindOf(Expr type) {
    // This returns the smaller of the two kinds in the enum's order. When they compare equal,
    // right's kind is returned, which is the same constant.
    ExprKind left = this.left.kindOf(type);
    ExprKind right = this.right.kindOf(type);
    return left.compareTo(right) >= 0 ? right : left;
  }

  @Override
  public Expr divide(Expr operand) {
    // When the whole sum matches the divisor, the result is the constant 1. Otherwise each term is
    // divided on its own, and a term that matches exactly becomes 1. For example, (x + y) divided
    // by x turns this node into 1 plus whatever y.divide(x) returns.
    Expr result = this;
    if (matches(operand)) {
      result = factory.makeConstant(1.0);
    } else {
      if (left.matches(operand)) {
        left = factory.makeConstant(1.0);
      } else {
        left = left.divide(operand);
      }
      if (right.matches(operand)) {
        right = factory.makeConstant(1.0);
      } else {
        right = right.divide(operand);
      }
    }
    return result;
  }

  @Override
  public void visit(Expr granularity) {
    // This descends the left spine of nested additive nodes and replaces the leftmost non-additive
    // operand with the given expression. Right operands are never touched.
    if (left instanceof AdditionNode2) {
      ((AdditionNode2) left).visit(granularity);
    } else {
      left = granularity;
    }
  }

  private Expr rebalanceNested(BinaryOp first, BinaryOp second) {
    // When both operands share a matching right operand r, (a op r) + (b op r) is rebuilt as (a +
    // b) op r. The first operand node is reused as the new root, with this node as its left child.
    // Otherwise nothing changes.
    if (!first.right.matches(second.right)) {
      return this;
    }
    left = first.left;
    right = second.left;
    first.left = this;
    return first;
  }

  private Expr combineScaled(FractionTerm first, FractionTerm second) {
    // The two fraction operands go into a composite cloned from this node, which is then
    // multiplied by a FractionTerm of the constant 1. This node is not modified.
    return factory.product(factory.cloneComposite(this, first.operand, second.operand),
             factory.fractionTerm(factory.makeConstant(1.0)));
  }

  private Expr mergeLike(Integral2 first, Integral2 second) {
    // Integrals with matching variables merge into the first one, whose integrand becomes this sum
    // of both integrands. When both are Integral, the bounds must also match. When only one is,
    // nothing is merged.
    if (!first.variable.matches(second.variable)) {
      return this;
    }
    if ((first instanceof Integral) && (second instanceof Integral)) {
      Integral f = (Integral) first;
      Integral s = (Integral) second;
      if (!f.lowerBound.matches(s.lowerBound) || !f.upperBound.matches(s.upperBound)) {
        return this;
      }
    } else if ((first instanceof Integral) || (second instanceof Integral)) {
      return this;
    }
    left = first.integrand;
    right = second.integrand;
    first.integrand = this;
    return first;
  }

  protected void visitTerms(IntegralBuilder visitor, boolean positive) {
    // A Subtraction flips the sign of its right term, and an AdditionNode keeps it.
    boolean rightPositive = positive == (this instanceof AdditionNode);
    // The left term always keeps the incoming sign. If the right child is itself a subtraction b -
    // c reached with positive false, its own rightPositive becomes true, so a - (b - c) is
    // reported as +a, -b, +c.
    if (left instanceof AdditionNode2) {
      ((AdditionNode2) left).visitTerms(visitor, positive);
    } else {
      visitor.add(left, positive);
    }
    if (right instanceof AdditionNode2) {
      ((AdditionNode2) right).visitTerms(visitor, rightPositive);
    } else {
      visitor.add(right, rightPositive);
    }
  }
}
