/*
 * Unary minus node. value() gives the negated operand, toFraction negates the operand's fraction,
 * and derive strips a double negation. removeFrom pushes the sign into the operand according to
 * its kind: into the left of a product, across a sum or difference, or into each element of a set.
 */
package com.c.a.expr;

public class Negation extends PrefixOp {
  public double value() {
    return 0.0 - operand.value();
  }

  // A negative number is built as a negation of a number (ExprFactory.signedConstant), so it is a
  // number too.
  public boolean isNumber() {
    return operand.isNumber();
  }

  /**
   * Integrates the operand, then negates the result and simplifies it through derive.
   */
  public Expr accept(Integral2 integralExpr2) {
    return factory.negation(operand.accept(integralExpr2)).derive();
  }

  /**
   * Two negations compare by their operands; otherwise the operand is compared to expr1 directly,
   * so -x is reported equivalent to x.
   */
  public boolean isEquivalent(Expr expr1) {
    return expr1 instanceof Negation ? operand
        .isEquivalent(((Negation)expr1).operand) : operand.isEquivalent(expr1);
  }

  public Expr divide(Expr term) {
    return term instanceof Negation ? operand
        .divide(((Negation)term).operand) :
          factory.negation(operand.divide(term));
  }

  /**
   * Collapses --x to x; a zero operand or a NegationOp operand is returned as is; any other case
   * returns this.
   */
  public Expr derive() {
    Expr expr = this;
    if (operand instanceof Negation) {
        expr = ((Negation)operand).operand;
    }else if (operand.equalsValue(0)) {
        expr = operand;
    }else if (operand instanceof NegationOp) {
        expr = operand;
    }
    return expr;
  }

  public Expr expand() {
    return operand instanceof TermVisitor ? ((TermVisitor)operand).visitNegation(this) : resolver.visitNegate(this);
  }

  public Expr multiply(Expr expr) {
    return factory.product(factory.signedConstant(-1.0),
        operand.multiply(expr)).derive();
  }

	@Override
	protected SignedFraction toFraction() {
		return operand.toFraction().negate();
	}

  public Expr removeFrom(Expr expr) {
    Expr result;
    Expr operandResult;
    // Rewrites only when called with this node or null; any other target goes to the inherited
    // removeFrom.
    if ((this == expr) || (expr == null)) {
      if ((operand instanceof Resolver)) {
        result = ((Resolver)operand).getLeft(this);
      } else if ((operand instanceof MultiplicativeNode)) {
        BinaryExpr binaryExpr4 = (BinaryExpr)operand;
        operandResult = factory.negation(binaryExpr4.left).expand();
        binaryExpr4.left = operandResult;
        result = binaryExpr4;
      } else if ((operand instanceof AdditionNode2)) {
        BinaryExpr binaryExpr1 = (BinaryExpr)operand;
        // -(a+b) becomes (-a)-b and -(a-b) becomes (-a)+b, and the new negation of a is itself
        // passed through removeFrom(null).
        if ((binaryExpr1 instanceof AdditionNode)) {
          operandResult = factory.negation(binaryExpr1.left).removeFrom(null);
          result = factory.subtraction(operandResult, binaryExpr1.right);
        } else if ((binaryExpr1 instanceof Subtraction)) {
          operandResult = factory.negation(binaryExpr1.left).removeFrom(null);
          result = factory.addition(operandResult,
              binaryExpr1.right);
        } else {
          operandResult = this;
          result = operandResult;
        }
      } else if ((operand instanceof AdditiveOp)) {
        BinaryExpr expr2 = (BinaryExpr)operand;
        operandResult = factory.negation(expr2.left).derive();
        expr2.left = operandResult;
        result = expr2;
      } else if ((operand instanceof SetExpr)) {
        SetExpr setExpr = (SetExpr)operand;
        result = setExpr;
        // Negates each element in place, so the returned set is the operand object itself.
        for (int i = 0; i < setExpr.childCount(); i++) {
          operandResult = factory.negation(result.child(i));
          result.setChild(i, operandResult);
        }
      } else {
        operandResult = this;
        result = operandResult;
      }
    } else {
      operandResult = super.removeFrom(expr);
      result = operandResult;
    }
    return result;
  }

	public Expr inverted() {
		return factory.product(factory.signedConstant(-1.0), operand);
	}
}
