/*
 * Prefix node drawn as its operand with a line above it. value() maps 0 to 1 and any nonzero value
 * to 0. removeFrom rewrites an and-node or or-node operand by De Morgan's laws, expanding each new
 * side.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class Parenthesis extends PrefixOp {
  Parenthesis() {
  }

  public double value() {
    return operand.value() == 0.0 ? 1 : 0;
  }

  /**
   * The line sits one unit below the top of the bounds, inside the 3 units that layout reserves,
   * and spans the full width.
   */
  public void draw(Renderer renderer) {
    operand.draw(renderer);
    renderer.drawLine(bounds.left, bounds.baseline - bounds.above + 1,
        bounds.left + bounds.width, bounds.baseline - bounds.above + 1);
  }

  public void layout(Renderer renderer, Position position) {
    bounds.left = position.line;
    bounds.baseline = position.column;
    operand.layout(renderer, position);
    // Reserves 3 units above the operand for the bar.
    bounds.above = (operand.bounds.above + 3);
    bounds.below = operand.bounds.below;
    // bounds.left was set from position before the operand's layout ran, so width is nonzero only
    // if that call moved position.line.
    bounds.width = (position.line - bounds.left);
  }

  /**
   * Two nested nodes cancel to the inner operand, and a zero operand folds to the constant 1,
   * matching value().
   */
  public Expr derive() {
    Expr expr = this;
    if (operand instanceof Parenthesis) {
        expr = ((Parenthesis)operand).operand;
    }else if (operand.equalsValue(0)) {
        expr = factory.makeConstant(1);
    }
    return expr;
  }

  public Expr expand() {
    return resolver.visitNot(this);
  }

  public Expr removeFrom(Expr expr) {
    Expr result = this;
    if ((this == expr) || (expr == null)) {
        if ((operand instanceof Resolver)) {
            return ((Resolver)operand).getLeft(this);
        }else if ((operand instanceof LogicalAnd)) {
            LogicalAnd andNode = (LogicalAnd)operand;
            Expr expr61 = factory.not(andNode.left).expand();
            Expr expr62 = factory.not(andNode.right).expand();
            return factory.logicalOr(expr61, expr62);
        }else if ((operand instanceof LogicalOr)) {
            LogicalOr orNode = (LogicalOr)operand;
            Expr expr71 = factory.not(orNode.left).expand();
            Expr expr72 = factory.not(orNode.right).expand();
            return factory.logicalAnd(expr71, expr72);
        }
    }
    // Other targets, and operands of other kinds, are passed down to the operand's removeFrom, and
    // this node is kept.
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
