/*
 * The base for variables that wrap another variable. It forces the wrapped variable to bold when
 * constructed, and delegates layout, drawing and movement to it, so the wrapper's bounds mirror
 * the inner ones. Matching compares the inner variables of any two StyledExprs. wrap forwards to
 * the binding when that binding is itself a container.
 */
package com.c.a.expr;

import com.cymero.expr.FontStyle;
import com.cymero.expr.Renderer;
import com.book.core.Position;

public abstract class StyledExpr extends Variable implements ExprContainer
{
  Variable inner;

  public StyledExpr(Variable e1)
  {
    inner = e1;
    // The style is set on the passed variable itself, so anything else holding that variable also
    // sees bold.
    inner.setStyle(FontStyle.bold);
  }
  @Override
  public void moveBy(int line, int column)
  {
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
    // Inner is laid out first so that its bounds can then be copied.
    inner.layout(renderer,location);
    bounds.left = inner.bounds.left;
    bounds.baseline = inner.bounds.baseline;
    bounds.width = inner.bounds.width;
    bounds.above = inner.bounds.above;
    bounds.below = inner.bounds.below;
  }

  @Override
  public boolean isSymbolic()
  {
    return true;
  }
  @Override
  public boolean matches(Expr expr)
  {
    // The argument must be a StyledExpr; any other type does not match.
    if (!(expr instanceof StyledExpr))
      return false;
    return inner.matches(((StyledExpr)expr).inner);
  }
  @Override
  public boolean isReal()
  {
    return false;
  }
  @Override
  public Expr wrap(Expr expression)
  {
    // Without a container binding, the expression is returned unwrapped.
    if (binding != null && binding instanceof ExprContainer)
      return ((ExprContainer)binding).wrap(expression);
    return expression;
  }
}
