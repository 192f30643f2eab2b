/*
 * A prefix norm operator that is laid out as the prefix, the operand and a closing double bar.
 * value() works out the Euclidean length of a tuple operand, and evaluate() uses it when the
 * operand is constant. replace() either substitutes inside the operand or, when called with this
 * or null, rewrites an operand that has a default into a square root of its summed squares.
 * toString prints the prefix on both sides of the operand.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class NormExpr extends PrefixOp
{
  LayoutWrapper doubleBar = factory.wrapper("\u2016");
  NormExpr()
  {
  }
  @Override
  public double value()
  {
    double sum = 0;
    // Only TaggedMarker operands are summed, and any other operand yields 0. For a tuple
    // evaluating to (3, 4), the sum is 9 + 16 = 25 and the result is 5.
    if (operand instanceof TaggedMarker)
    {
      Tuple tuple = (Tuple)operand.evaluate();
      for (int i = 0; i < tuple.childCount(); i++)
      {
        double d = tuple.childAt(i).value();
        sum += d*d;
      }
      return Math.sqrt(sum);
    }
    return sum;
  }
  @Override
  public Expr replace(Expr e)
  {
    Expr last = this;
    // A non-null argument other than this is passed down to the operand. Calling with this or null
    // starts the symbolic expansion instead.
    if (e != this && e != null)
    {
      operand = operand.replace(e);
    }
    else if (operand instanceof ExprBase)
    {
      ExprBase expr = (ExprBase)operand;
      if (expr.hasDefault())
      {
        // square root of the sum of squared components
        Expr sumSq = factory.makeConstant(0.0);
        // For two operands a and b, this builds 0 + a^2 and then (0 + a^2) + b^2, simplifying each
        // step with derive. The sum is then wrapped in a root of index 2.
        for (int i = 0; i < expr.getSize(); i++)
        {
          Expr term = expr.getOperandAt(i);
          Expr square = factory.powerExpr(term,factory.makeConstant(2.0)).derive();
          sumSq = factory.addition(sumSq,square).derive();
        }
        return factory.root(factory.makeConstant(2.0),sumSq);
      }
    }
    // When no root is built, the node itself is returned, with its operand possibly already
    // replaced.
    return last;
  }
  @Override
  public void moveBy(int line, int column)
  {
    this.bounds.left += line;
    this.bounds.baseline += column;
    prefix.moveBy(line, column);
    operand.moveBy(line, column);
    doubleBar.moveBy(line, column);
  }

  @Override
  public void draw(Renderer renderer)
  {
    prefix.draw(renderer);
    operand.draw(renderer);
    doubleBar.draw(renderer);
  }

  @Override
  public void layout(Renderer renderer, Position location)
  {
    this.bounds.left = location.line;
    this.bounds.baseline = location.column;
    prefix.layout(renderer, location);
    operand.layout(renderer, location);
    doubleBar.layout(renderer, location);
    // Width is how far location.line moved while the three parts were laid out from the shared
    // position.
    this.bounds.width = location.line-this.bounds.left;
    this.bounds.above = Math.max(operand.bounds.above, prefix.bounds.above);
    this.bounds.below = Math.max(operand.bounds.below, prefix.bounds.below);
  }
  @Override
  public Expr evaluate()
  {
    return operand.isConstant() ? factory.makeConstant(value()) : this;
  }
  @Override
  public ValueShape getShape()
  {
    return ValueShape.scalar;
  }
  @Override
  public String toString()
  {
    return prefix.toString()+operand.toString()+prefix.toString();
  }
}
