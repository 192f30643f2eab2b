/*
 * Folds the operator of the expression field across the elements of a container body, either to a
 * number in expand or into an explicit tree in removeFrom. For an AdditiveOp the elements
 * alternate between subtraction and addition, and any other operator is applied from left to
 * right. The bound variable is excluded from the variables collected out of the body. The node
 * counts as valid only when the body has a default and is itself valid.
 */
package com.c.a.expr;

import java.util.HashSet;

public class SummationExpr extends Series {
  public BinaryExpr expression;

  public SummationExpr() {
    prefix = factory.symbol("(");
    suffix = factory.symbol(")");
  }

  @Override
  public void collectInto(HashSet target) {
    // Variables are gathered into a scratch set first, so removing the bound variable cannot drop
    // an entry that target already held.
    HashSet variables = new HashSet<>();
    body.collectInto(variables);
    variables.remove(variable);
    target.addAll(variables);
  }

  @Override
  public boolean isConstant() {
    return ((ExprContainer) body).isValid();
  }

  @Override
  public Variable apply(Variable suffix) {return suffix;}


  @Override
  public Expr child(int position) {
    // Position 0 is the body, and every other position returns the variable.
    switch (position) {
      default:
        return variable;
      case 0:
        return body;
    }
  }

  @Override
  public void setChild(int position, Expr child) {
    // Replacing the body clears membership. Positions other than 0 and 1 are ignored.
    switch (position) {
      case 0:
        membership = null;
        body = child;
        break;
      case 1:
        variable = child;
        break;
    }
  }

  @Override
  public Expr evaluate() {
    // When the evaluated body is still a container, a fresh summation is built with copies of the
    // operator and variable. It is expanded to a number only if it is valid. Otherwise this node
    // is returned unchanged.
    Expr body = this.body.evaluate();
    Expr result = this;
    if (body instanceof ExprContainer) {
      SummationExpr summation = factory.summation((BinaryExpr) expression.copy(), body, variable.copy());
      result = summation;
      if (summation.isValid()) {
        result = summation.expand();
      }
    }
    return result;
  }

  @Override
  protected Expr getStart() {return expression.op;}

  @Override
  public Expr expand() {
    Expr result = this;
    ExprContainer body = (ExprContainer) this.body;
    // An invalid body, a non-real operator, an empty container or missing values each leave the
    // node symbolic.
    if (!body.isValid() || !expression.isReal()) {return result;}
    int elementCount = body.getSize();
    if (elementCount == 0) {return result;}
    ValueProvider elements = body.getValues();
    if (elements == null) {return result;}
    // Only the low value of each element is used, and the first element seeds the accumulator.
    double accumulator = elements.getLow(0);
    int remainder;
    if (expression instanceof AdditiveOp) {
      // Alternate subtraction and addition across the elements.
      AdditionNode addOp = factory.addition(factory.constant("a"), factory.constant("b"));
      Subtraction subOp = factory.subtraction(factory.constant("a"), factory.constant("b"));
      // With the four elements 10, 3, 4 and 2, the remainder is 1 and the boundary is 3. The loop
      // computes (10 - 3) + 4 = 11, and the tail step gives 11 - 2 = 9.
      remainder = (elementCount - 1) % 2;
      int boundary = elementCount - remainder;
      for (int i = 1; i < boundary; i += 2) {
        accumulator = addOp.evaluateWith(subOp.evaluateWith(accumulator, elements.getLow(i)), elements.getLow(i + 1));
      }
      if (remainder != 0) {
        accumulator = subOp.evaluateWith(accumulator, elements.getLow(boundary));
      }
    } else {
      for (int i = 1; i < elementCount; i++) {
        accumulator = expression.evaluateWith(accumulator, elements.getLow(i));
      }
    }
    return factory.signedConstant(accumulator);
  }

  @Override
  public Expr removeFrom(Expr parent) {
    Expr result = this;
    // Called with itself and a body that has a default, this unrolls into a tree of the element
    // operands following the same pattern as expand; three elements give (e0 - e1) + e2 for an
    // AdditiveOp. Otherwise the call passes to the body.
    if (parent != this) {
      body = body.removeFrom(parent);
    } else {
      ExprContainer container = (ExprContainer) body;
      if (!container.hasDefault()) {
        body = body.removeFrom(parent);
      } else {
        int elementCount = container.getSize();
        if (elementCount == 0) {return result;}
        result = container.getOperand(0);
        if (expression instanceof AdditiveOp) {
          int remainder = (elementCount - 1) % 2;
          int boundary = elementCount - remainder;
          for (int i = 1; i < boundary; i += 2) {
            Subtraction subOp = factory.subtraction(result, container.getOperand(i));
            result = factory.addition(subOp, container.getOperand(i + 1));
          }
          if (remainder != 0)
            result = factory.subtraction(result, container.getOperand(boundary));
        } else {
          for (int i = 1; i < elementCount; i += 1) {
            // Each step copies the operator node and places the running result on its left, giving
            // a left-leaning chain ((e0 op e1) op e2).
            BinaryExpr n = (BinaryExpr) expression.copy();
            n.left = result;
            n.right = container.getOperand(i);
            result = n;
          }
        }
      }
    }
    return result;
  }

  @Override
  public ExprList getSpec() {
    return null;
  }

  @Override
  public Expr copy() {
    return factory.summation((BinaryExpr) expression.copy(),
        body.copy(),
        variable.copy()

    );
  }

  @Override
  public boolean matches(Expr expression) {
    // Only the operator symbols of the two expressions are compared, not their operands, together
    // with the variable and the body.
    if (expression instanceof SummationExpr) {
      SummationExpr sum = (SummationExpr) expression;
      return this.expression.op.matches(sum.expression.op)
          && variable.matches(sum.variable)
          && body.matches(sum.body);
    }
    return false;
  }

  @Override
  public boolean isValid() {
    return ((ExprContainer) body).hasDefault() && ((ExprContainer) body).isValid();
  }

  @Override
  public boolean isActive() {
    return false;
  }

  @Override
  public ValueShape getShape() {
    return ValueShape.scalar;
  }

  @Override
  public int childCount() {
    return 2;
  }
}
