package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

import java.util.ArrayList;

/**
 * allTerms keeps every token for drawing, layout and toString. terms omits Symbol tokens and is
 * what child, setChild and childCount index, so child(i) counts non-Symbol tokens only.
 */
public class ExpressionSequence extends Expr {
  Expr[] allTerms;
  Expr[] terms;

  public ExpressionSequence(ArrayList<Expr> tokens) {
    allTerms = new Expr[tokens.size()];
    allTerms = tokens.toArray(allTerms);
    ArrayList<Expr> actualTerms = new ArrayList<Expr>();
    for (int i = 0; i < tokens.size(); i++) {
      Expr term = tokens.get(i);
      if (!(term instanceof Symbol)) {
          actualTerms.add(term);
      }
    }
    terms = new Expr[actualTerms.size()];
    terms = actualTerms.toArray(terms);
  }

  public Expr child(int num) {
    return terms[num];
  }

  public void setChild(int num, Expr expr) {
    // Writes to terms only; allTerms keeps the old element, so drawing and toString still show it.
    terms[num] = expr;
  }

  public void draw(Renderer renderer) {
    for (Expr nextExpr : allTerms) {
      nextExpr.draw(renderer);
    }
  }

  public void layout(Renderer renderer, Position pos) {
    bounds.line = pos.line;
    bounds.column = pos.column;
    bounds.width = 0;
    bounds.height = 0;
    // Every token is laid out at the same pos object, so bounds take the largest width and height
    // rather than their sum.
    for (Expr token : allTerms) {
      token.layout(renderer, pos);
      bounds.width = Math.max(token.bounds.width, bounds.width);
      bounds.height = Math.max(token.bounds.height, bounds.height);
    }
    bounds.offset = (pos.line - bounds.line);
  }

  public boolean matches(Expr expr) {
    return false;
  }

  public Precedence precedence() {
    return Precedence.primary;
  }

  public int childCount() {
    return terms.length;
  }

  public Expr copy() {
    return Factory.makeNumber(0.0);
  }

  public String toString() {
    StringBuilder string = new StringBuilder();
    for (Expr expr : allTerms) {
      // Symbol tokens are wrapped in « » in the text form.
      if ((expr instanceof Symbol)) {
        string.append("«");
        string.append(expr.toString());
        string.append("»");
      }else {
          string.append(expr.toString());
      }
    }
    return string.toString();
  }
}
