/*
 * Logical conjunction node that treats numbers as truth values and yields 1 or 0. It stacks its
 * operands during layout instead of placing them side by side, and it distributes over LogicalOr
 * when normalised through removeFrom. It treats a conjunction as a product of terms: isEquivalent
 * asks whether a term is contained in it, divide removes a term, and inverted factors a shared
 * term out of both sides.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class LogicalAnd extends BinaryExpr implements Simplifiable {
  /**
   * The constructor is package-private, so nodes are created within the package, for example
   * reflectively by copy and combine.
   */
  LogicalAnd() {}

  @Override
  public double value() {
    // This treats any nonzero operand as true, as evaluateWith below does with any nonzero value as
    // true.
    return left.value() != 0.0 && right.value() != 0.0 ? 1 : 0;
  }

  @Override
  public double evaluateWith(double leftVal, double rightVal) {
    return leftVal != 0.0 && rightVal != 0.0 ? 1 : 0;
  }

  @Override
  public void layout(Renderer output, Position position) {
    bounds.left = position.line;
    bounds.baseline = position.column;
    left.layout(output, position);
    // The right operand is laid out four lines below the left one. The caller's position object is
    // advanced, and width records how many lines were used.
    position.line += 4;
    right.layout(output, position);
    bounds.above = Math.max(left.bounds.above, right.bounds.above);
    bounds.below = Math.max(left.bounds.below, right.bounds.below);
    bounds.width = position.line - bounds.left;
  }

  @Override
  public Expr replaceNode(ExpressionHolder holder) {
    return printer.visit(this, holder);
  }

  @Override
  public Expr replaceRef(ExpressionHolder holder) {
    return defaults.visit(this, holder);
  }

  @Override
  public Expr expand() {
    return resolver.visitAnd(this);
  }

  @Override
  public Expr removeFrom(Expr parent) {
    Expr result = this;
    if (parent != this && parent != null) {
      left = left.removeFrom(parent);
      right = right.removeFrom(parent);
    } else if (left instanceof BinaryVisitor || right instanceof BinaryVisitor) {
      return super.removeFrom(parent);
    } else if (left instanceof LogicalOr) {
      // Distribute over the disjunctions on either side.
      if (right instanceof LogicalOr) {
        LogicalOr leftDual = (LogicalOr) left;
        LogicalOr rightDual = (LogicalOr) right;
        Expr firstTerm = factory.logicalAnd(leftDual.left.copy(), rightDual.left.copy()).expand();
        Expr secondTerm = factory.logicalAnd(leftDual.left, rightDual.right.copy()).expand();
        Expr thirdTerm = factory.logicalAnd(leftDual.right.copy(), rightDual.left).expand();
        Expr fourthTerm = factory.logicalAnd(leftDual.right, rightDual.right).expand();
        result = factory.logicalOr(factory.logicalOr(factory.logicalOr(firstTerm, secondTerm), thirdTerm), fourthTerm);
      } else {
        LogicalOr leftDual = (LogicalOr) left;
        Expr firstTerm = factory.logicalAnd(leftDual.left, right.copy()).expand();
        Expr secondTerm = factory.logicalAnd(leftDual.right, right).expand();
        result = factory.logicalOr(firstTerm, secondTerm);
      }
    } else if (right instanceof LogicalOr) {
      LogicalOr rightDual = (LogicalOr) right;
      Expr firstTerm = factory.logicalAnd(left.copy(), rightDual.left).expand();
      Expr secondTerm = factory.logicalAnd(left, rightDual.right).expand();
      result = factory.logicalOr(firstTerm, secondTerm);
    }
    return result;
  }

  @Override
  public boolean isEquivalent(Expr operand) {
    boolean result = true;
    // A term counts as contained when it matches this node or when either conjunct reports it as
    // contained, which searches nested conjunctions recursively.
    if (matches(operand)
        || left.isEquivalent(operand)
        || right.isEquivalent(operand)) {
      return result;
    }
    // This also holds when the operand is a LogicalAnd whose left part is contained here and the
    // quotient by that part contains its right part.
    if (operand instanceof LogicalAnd) {
      LogicalAnd andOperand = (LogicalAnd) operand;
      if (isEquivalent(andOperand.left)) {
        // The division runs on a copy because divide can rewrite this node's operands in place.
        if (copy().divide(andOperand.left).isEquivalent(andOperand.right)) {
          return result;
        }
      }
    }
    return false;
  }

  @Override
  public Precedence precedence() {
    // Exponent precedence also makes BinaryExpr.toString bracket a Fraction right operand.
    return Precedence.exponent;
  }

  @Override
  public Expr divide(Expr operand) {
    // This removes one term. An exact match on one side returns the other side, so (a & b) divided
    // by a gives b. A term nested deeper is divided out of the side that contains it, in place. A
    // conjunction divisor is removed one part at a time. When nothing applies, this node is
    // returned unchanged.
    Expr result = this;
    if (matches(operand)) {
      result = factory.makeConstant(1.0);
    } else if (left.matches(operand)) {
      result = right;
    } else if (right.matches(operand)) {
      result = left;
    } else if (left.isEquivalent(operand)) {
      left = left.divide(operand);
    } else if (right.isEquivalent(operand)){
      right = right.divide(operand);
    } else if (operand instanceof LogicalAnd) {
      LogicalAnd operandAnd = (LogicalAnd) operand;
      result = divide(operandAnd.left).divide(operandAnd.right);
    }
    return result;
  }

  @Override
  public boolean isAtomic() {
    return true;
  }

  @Override
  public Expr inverted() {
    BinaryExpr result = this;
    Expr candidate = right;
    // When the right side is contained in the left, it is divided out of the left only, and this
    // node is returned with the changed left.
    if (left.isEquivalent(right)) {
      left = left.divide(right);
    } else {
      // A term shared with either side of a right-hand LogicalAnd is divided out of both operands,
      // then conjoined back on the outside.
      if (right instanceof LogicalAnd) {
        LogicalAnd rightAnd = (LogicalAnd) right;
        candidate = rightAnd.right;
        boolean equivalent = left.isEquivalent(candidate);
        if (!equivalent) {
          candidate = rightAnd.left;
          equivalent = left.isEquivalent(candidate);
        }
        if (equivalent) {
          candidate = candidate.copy();
          left = left.divide(candidate).expand();
          right = right.divide(candidate).expand();
          return factory.logicalAnd(this, candidate);
        }
      }
      // Against a right-hand LogicalOr, only its right part is tested. When left contains it, it
      // is divided out of both sides and or-ed back on the outside.
      if (right instanceof LogicalOr) {
        LogicalOr rightDual = (LogicalOr) right;
        candidate = rightDual.right;
        if (left.isEquivalent(rightDual.right)) {
          candidate = candidate.copy();
          left = left.divide(candidate);
          right = right.divide(candidate);
          result = factory.logicalOr(this, candidate);
        }
      }
    }
    return result;
  }
}
