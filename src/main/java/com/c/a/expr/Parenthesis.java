package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class Parenthesis extends PrefixOp {
  Parenthesis() {
  }

  /**
   * Returns 1 exactly when the operand evaluates to 0, and 0 otherwise.
   */
  public double value() {
    return operand.value() == 0.0 ? 1 : 0;
  }

  public void draw(Renderer renderer) {
    operand.draw(renderer);
    renderer.setMargins(bounds.line, bounds.column - bounds.width + 1,
        bounds.line + bounds.offset, bounds.column - bounds.width + 1);
  }

  public void layout(Renderer renderer, Position position) {
    bounds.line = position.line;
    bounds.column = position.column;
    operand.layout(renderer, position);
    // Reserves 3 columns beyond the operand's width.
    bounds.width = (operand.bounds.width + 3);
    bounds.height = operand.bounds.height;
    // bounds.line was set from position before the operand's layout ran, so offset is nonzero only
    // if that call moved position.line.
    bounds.offset = (position.line - bounds.line);
  }

  public Expr derive() {
    Expr expr = this;
    if (operand instanceof Parenthesis) {
        expr = ((Parenthesis)operand).operand;
    }else if (operand.equalsValue(0)) {
        expr = operand;
    }
    return expr;
  }

  public Expr expand() {
    return ExpFunction.expandTerm(this);
  }

  /**
   * With this or null as target, an And or Or operand is rewritten by De Morgan: not(a∧b) becomes
   * not a ∨ not b, and vice versa. Other cases recurse into the operand and return this.
   */
  public Expr removeFrom(Expr expr) {
    Expr result = this;
    if ((this == expr) || (expr == null)) {
        if ((operand instanceof Resolver)) {
            return ((Resolver)operand).getLeft(this);
        }else if ((operand instanceof LogicalAnd)) {
            LogicalAnd andNode = (LogicalAnd)operand;
            Expr expr61 = Factory.makeNot(andNode.left).expand();
            Expr expr62 = Factory.makeNot(andNode.right).expand();
            return Factory.makeOr(expr61, expr62);
        }else if ((operand instanceof LogicalOr)) {
            LogicalOr orNode = (LogicalOr)operand;
            Expr expr71 = Factory.makeNot(orNode.left).expand();
            Expr expr72 = Factory.makeNot(orNode.right).expand();
            return Factory.makeAnd(expr71, expr72);
        }
    }
    operand = operand.removeFrom(expr);
    return result;
  }

  public boolean isAtomic() {
    return true;
  }

  public Expr expandAll() {
    return this;
  }
}
