/*
 * A variable with an optional subscript and an optional superscript. Whenever the name or either
 * script is set, a display text is rebuilt from all three, and toString returns that cached text.
 * Layout creates a wrapper for the plain name the first time it runs and places it with both
 * scripts. draw renders that base and then the scripts in italic. Matching needs equal names and
 * equal scripts, and a missing script matches only another missing one.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class SubscriptedExpr2 extends Variable
{
  private Expr sub;
  private Expr sup;
  private Expr base;
  String text;
  // rebuilds the display text from the name, subscript and superscript
  private void buildText()
  {
    // Starts from the plain name. With name x, a constant subscript printing 1 and a superscript
    // printing 2, the text is x_1_2. A superscript with no subscript uses a double underscore, as
    // in x__2.
    text = super.toString();
    if (sub != null)
    {
      if (sub instanceof Constant)
        text += "_"+sub.toString();
      else
        text += "_("+sub.toString()+")";
    }
    if (sup != null)
    {
      if (sub == null)
        text += "__";
      else
        text += "_";
      if (sup instanceof Constant)
        text += sup.toString();
      else
        text += "("+sup.toString()+")";
    }
  }
  @Override
  public void moveBy(int line, int column)
  {
    super.moveBy(line, column);
    if (base != null)
      base.moveBy(line, column);
    if (sub != null)
      sub.moveBy(line, column);
    if (sup != null)
      sup.moveBy(line, column);
  }

  @Override
  public void draw(Renderer renderer)
  {
    // base is assigned only in layout, so that must run first.
    base.draw(renderer);
    // Scripts are drawn in italic, and the renderer is set back to normal afterwards.
    renderer.setItalic();
    if (sub != null)
      sub.draw(renderer);
    if (sup != null)
      sup.draw(renderer);
    renderer.setNormal();
  }

  @Override
  public void layout(Renderer renderer, Position location)
  {
    // The base wrapper is created from the name once, at the first layout, and reused after that;
    // setName does not rebuild it.
    if (base == null)
      base = factory.wrapper(super.toString());
    layoutFraction(renderer,location,bounds,base,sub,sup);
  }
  @Override
  public void setName(String name)
  {
    super.setName(name);
    buildText();
  }
  @Override
  public boolean accepts(FunctionDefinition target)
  {
    if (!(target.left instanceof SubscriptedExpr2))
      return false;
    return matches((SubscriptedExpr2)target.left);
  }
  @Override
  public boolean isSymbolic()
  {
    return false;
  }

  @Override
  public boolean matches(Expr expression)
  {
    if (expression instanceof SubscriptedExpr2)
    {
      SubscriptedExpr2 comp = (SubscriptedExpr2)expression;
      // Scripts are compared with equals, not matches. Each script must be absent on both sides or
      // present on both.
      return name.equals(comp.name) && ((sub == null) == (comp.sub == null)) && (sub == null || sub.equals(comp.sub)) &&
          ((sup == null) == (comp.sup == null)) && (sup == null || sup.equals(comp.sup));
    }
    return false;
  }
  public void setSubscript(Expr subscript)
  {
    sub = subscript;
    buildText();
  }
  public void setSuperscript(Expr superscript)
  {
    sup = superscript;
    buildText();
  }
  @Override
  public boolean isReal()
  {
    return true;
  }
  @Override
  public Expr copy()
  {
    // The copy is built from the plain name and from copies of whichever scripts are present.
    return factory.subscriptedText(super.toString(),
        (sub != null ? sub.copy() : null),
        (sup != null ? sup.copy() : null));
  }
  @Override
  public String toString()
  {
    return text;
  }
}
