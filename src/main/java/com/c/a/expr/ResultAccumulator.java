/*
 * Collects the pieces produced by BinaryExpr.combineWith, keeping the first one and joining each
 * later one onto the running result with the root's operator.
 */
package com.c.a.expr;

class ResultAccumulator implements ExprNode {
  final BinaryExpr owner;
  private BinaryExpr root;
  Expr result;

  public ResultAccumulator(BinaryExpr owner, BinaryExpr root) {
    this.owner = owner;
    this.result = null;
    this.root = root;
  }

  @Override
  public Precedence getPrecedence() {
    return root.precedence();
  }


  @Override
  public Expr replaceChild(Expr expression, int child) {
    // A subtraction's second child is handed out negated, so a - b splits into a and -b.
    return expression instanceof Subtraction && child == 1 ?
        BinaryExpr.factory.negation(expression.child(child)) : expression.child(child);
  }

  @Override
  public void setExpr(Expr parent) {
    if (result == null) result = parent;
    else result = root.combine(result, parent);
  }

  @Override
  public Expr getExpr() {
    return result;
  }
}
