/*
 * Binary or-node on numeric truth values, where a side is true when nonzero. value and
 * evaluateWith both give only 1.0 or 0.0. The rewriting methods change the tree in place: withSign
 * rotates right-nested ors to the left, divide strips a factor from each side, and inverted pulls
 * a shared term out of an a∨(x∧y) form.
 */
package com.c.a.expr;

public class LogicalOr extends BinaryExpr implements Simplifiable {
  LogicalOr() {
  }

  /**
   * A side counts as true when its value is nonzero, as in LogicalAnd; an unbound variable is
   * 0. A variable bound to an argument counts too, so truth tables of a∨b are not all 0.
   */
  public double value() {
    if (left.value() != 0.0 || right.value() != 0.0) {
        return 1.0;
    }
    return 0.0;
  }

  /**
   * Same truth rule as value() on two given numbers: (0, 2.5) gives 1.0 and (0, 0) gives 0.0.
   */
  public double evaluateWith(double first, double second) {
    if (first == 0.0 && second == 0.0) {
        return 0.0;
    }
    return 1.0;
  }

  public Expr replaceRef(ExpressionHolder ref) {
    return defaults.visit(this, ref);
  }

  /**
   * Rotates a∨(b∨c) into (a∨b)∨c by reusing the right node as the new root; with negate set, the
   * rotation repeats down the right spine.
   */
  public Expr withSign(boolean negate) {
    if (right instanceof LogicalOr) {
      LogicalOr orNode = (LogicalOr)right;
      right = orNode.left;
      orNode.left = this;
      if (negate) {
          return orNode.withSign(negate);
      }else {
          return orNode;
      }
    }
    return this;
  }

  public Expr replaceNode(ExpressionHolder ref) {
    return printer.visit(this, ref);
  }

  public boolean isConstant() {
    return left.isConstant() && right.isConstant();
  }

  /**
   * True when expr1 matches the whole node, or when both sides are equivalent to it; if either
   * side is not equivalent, the result is false.
   */
  public boolean isEquivalent(Expr expr1) {
    boolean boolean1 = true;
    if (!matches(expr1)) {
      if (!left.isEquivalent(expr1))
          boolean1 = false;
      else if (!right.isEquivalent(expr1))
          boolean1 = false;
    }
    return boolean1;
  }

  public Expr divide(Expr expr) {
    Expr expr1 = this;
    if (matches(expr)) {
        expr1 = factory.makeConstant(1.0);
    }else {
        if (!left.matches(expr)) {
            left = left.divide(expr);
        }
        if (!right.matches(expr)) {
            right = right.divide(expr);
        }
    }
    return expr1;
  }

  public Expr expand() {
    return resolver.visitOr(this);
  }

  public Precedence precedence() {
    return Precedence.additive;
  }

  public boolean isAtomic() {
    return true;
  }

  public Expr inverted() {
    Expr expr3 = this;
    // If left is equivalent to one side of a right-hand and-node, a copy of that term is divided
    // out of both sides, and the result is and(this, term).
    if (left.isEquivalent(right)) {
        return right;
    }else if ((right instanceof LogicalAnd)) {
        LogicalAnd andNode = (LogicalAnd)right;
        Expr expr1 = andNode.right;
        boolean boolean1 = left.isEquivalent(expr1);
        if (!boolean1) {
            expr1 = andNode.left;
            boolean1 = left.isEquivalent(expr1);
        }
        if (boolean1) {
            Expr expr21 = expr1.copy();
            left = left.divide(expr21);
            right = right.divide(expr21);
            return factory.logicalAnd(this, expr21);
        }
    }
    return expr3;
  }
}
