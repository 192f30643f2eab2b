/*
 * Holds a run of tokens in two arrays. allTerms keeps every token in order for layout, drawing and
 * toString. terms drops Symbol tokens and is the array that child, setChild and childCount index.
 * setChild keeps the two arrays in step, and toString wraps each Symbol in guillemets.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

import java.util.ArrayList;

public class ExpressionSequence extends Expr {
  Expr[] allTerms;
  Expr[] terms;

  /**
   * Symbols are filtered by instanceof, so if the middle token is a Symbol, tokens [x, s, y] give
   * an allTerms of length 3 and a terms of [x, y].
   */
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
    // Writes to terms and to the matching token in allTerms, so drawing and toString show it.
    for (int i = 0, j = 0; i < allTerms.length && j <= num; i++) {
      // Matches by object identity, and j advances only on tokens that are terms[j], so the num-th
      // kept token is found even with Symbols between kept tokens.
      if (allTerms[i] == terms[j]) {
        if (j == num) {
          allTerms[i] = expr;
        }
        j++;
      }
    }
    terms[num] = expr;
  }

  public void draw(Renderer renderer) {
    for (Expr nextExpr : allTerms) {
      nextExpr.draw(renderer);
    }
  }

  public void layout(Renderer renderer, Position pos) {
    bounds.left = pos.line;
    bounds.baseline = pos.column;
    bounds.width = 0;
    bounds.above = 0;
    bounds.below = 0;
    for (Expr token : allTerms) {
      token.layout(renderer, pos);
      bounds.width = Math.max(token.bounds.width, bounds.width);
      bounds.above = Math.max(token.bounds.above, bounds.above);
      bounds.below = Math.max(token.bounds.below, bounds.below);
    }
    // Width becomes the distance position.line moved while the tokens laid out, replacing the
    // maximum width found in the loop; above and below keep their maxima.
    bounds.width = (pos.line - bounds.left);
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
    return factory.makeConstant(0.0);
  }

  public String toString() {
    StringBuilder string = new StringBuilder();
    for (Expr expr : allTerms) {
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
