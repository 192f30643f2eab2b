/*
 * Wraps another Variable and marks it with a trailing dot in its text. Layout, drawing and
 * movement are delegated to the inner variable, so the wrapper takes up exactly the inner
 * variable's bounds. It matches only another DottedExpr whose inner variables match. Copying
 * builds a new wrapper around a copy of the inner variable.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class DottedExpr extends Variable
{
  Variable inner;
  public DottedExpr(Variable e1)
  {
    inner = e1;
  }
  @Override
  public void moveBy(int line, int column)
  {
    // The line offset shifts left and the column offset shifts baseline. The inner variable is
    // moved by the same amounts so its bounds keep equal to this wrapper's.
    this.bounds.left += line;
    this.bounds.baseline += column;
    this.inner.moveBy(line, column);
  }
  @Override
  public void draw(Renderer renderer)
  {
    inner.draw(renderer);
  }
  @Override
  public void layout(Renderer renderer, Position location)
  {
    // Inner is laid out first because its resulting bounds are then copied field by field into
    // this wrapper's bounds.
    inner.layout(renderer, location);
    bounds.left = inner.bounds.left;
    bounds.baseline = inner.bounds.baseline;
    bounds.width = inner.bounds.width;
    bounds.above = inner.bounds.above;
    bounds.below = inner.bounds.below;
  }
  @Override
  public boolean accepts(FunctionDefinition target)
  {
    // Only the left side of the definition is checked, and any type there other than DottedExpr is
    // rejected.
    if (!(target.left instanceof DottedExpr))
      return false;
    DottedExpr expr = (DottedExpr)target.left;
    return inner.matches(expr.inner);
  }

  @Override
  public boolean isSymbolic()
  {
    return true;
  }

  public String getText()
  {
    return inner.toString();
  }

  @Override
  public boolean matches(Expr expr)
  {
    if (!(expr instanceof DottedExpr))
      return false;
    DottedExpr comp = (DottedExpr)expr;
    return inner.matches(comp.inner);
  }
  @Override
  public boolean isReal()
  {
    return true;
  }
  @Override
  public Expr copy()
  {
    return factory.dotted((Variable)inner.copy());
  }
  @Override
  public String toString()
  {
    // An inner variable printing as x gives x.
    return inner.toString()+".";
  }
}
