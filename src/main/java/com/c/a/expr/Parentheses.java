/*
 * Wraps one inner expression between an opening and a closing paren delimiter. Value, shape,
 * unwrap and matching pass through to the inner expression, so the wrapper affects only layout,
 * drawing and printing. Layout runs open, inner and close along one cursor, then gives its own
 * bounds to both delimiters as metrics. inner starts null, so setInner or setChild must run before
 * any method that reads it.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.IntPair;
import com.book.core.Position;

public class Parentheses extends Expr {
   private Expr inner;
   private Delimiter open;
   private Delimiter close;

   @Override
   public double value() {
      return this.inner.value();
   }

   @Override
   public Expr child(int position) {
      // There is only one child, so position is ignored.
      return this.inner;
   }

   @Override
   public Expr substituteIn(IntPair token, Expr replacement) {
      // If the replacement is the inner expression itself, this node is kept only while
      // containsPoint(token) holds, and null is returned otherwise. In every other case the inner
      // expression is tried first, and the parent implementation is used only when that returns
      // null.
      Expr result = this;
      if (replacement == this.inner) {
         if (!this.containsPoint(token)) {
            result = null;
         }
      } else {
         result = this.inner.substituteIn(token, replacement);
         if (result == null) {
            result = super.substituteIn(token, replacement);
         }
      }

      return result;
   }

   public Parentheses() {
      this.open = new Delimiter(DelimiterType.lparen);
      this.close = new Delimiter(DelimiterType.rparen);
   }

   @Override
   public void moveBy(int left, int baseline) {
      this.bounds.left += left;
      this.bounds.baseline += baseline;
      // Both delimiters and the inner expression shift by the same amounts so they stay aligned
      // with this node's box.
      this.open.moveBy(left, baseline);
      this.inner.moveBy(left, baseline);
      this.close.moveBy(left, baseline);
   }

   @Override
   public void setChild(int position, Expr replacement) {
      this.inner = replacement;
   }

   @Override
   public void draw(Renderer displayAdapter) {
      this.open.draw(displayAdapter);
      this.inner.draw(displayAdapter);
      this.close.draw(displayAdapter);
   }

   @Override
   public void layout(Renderer displayAdapter, Position cursor) {
      this.bounds.left = cursor.line;
      this.bounds.baseline = cursor.column;
      this.open.layout(displayAdapter, cursor);
      this.inner.layout(displayAdapter, cursor);
      this.close.layout(displayAdapter, cursor);
      // Above and below come only from the opening delimiter and the inner expression; the closing
      // delimiter is not consulted.
      this.bounds.above = Math.max(this.open.bounds.above, this.inner.bounds.above);
      this.bounds.below = Math.max(this.open.bounds.below, this.inner.bounds.below);
      // Both delimiters receive this same bounds object, not a copy, so the width set on the next
      // line is also visible through their metrics.
      this.open.metrics = this.bounds;
      this.close.metrics = this.bounds;
      this.bounds.width = this.open.bounds.width + this.inner.bounds.width + this.close.bounds.width;
   }

   @Override
   public Expr replaceInPlace(ExpressionHolder slot) {
      Expr result = this.inner.replaceInPlace(slot);
      // The identity check runs after inner.replaceInPlace, so the slot is updated only if it
      // still holds the inner expression.
      if (this.inner == slot.expression) {
         slot.expression = result;
      }

      return result;
   }

   public Expr getInner() {
      return this.inner;
   }

   @Override
   public Expr expand() {
      // The inner expression is expanded in place and this wrapper is returned, so the parentheses
      // remain after expansion.
      this.inner = this.inner.expand();
      return this;
   }

   @Override
   public boolean matches(Expr other) {
      boolean match;
      if (other instanceof Parentheses) {
         Parentheses parenthnesized = (Parentheses)other;
         match = this.inner.matches(parenthnesized.inner);
      } else {
         // A bare expression matches when it matches the inner one, so (x).matches(x) is true.
         match = this.inner.matches(other);
      }

      return match;
   }

   @Override
   public Precedence precedence() {
      return Precedence.primary;
   }

   public void setInner(Expr value) {
      this.inner = value;
   }

   @Override
   public ValueShape getShape() {
      return this.inner.getShape();
   }

   @Override
   public int childCount() {
      return 1;
   }

   @Override
   public Expr copy() {
      return factory.parentheses(copyOf(this.inner));
   }

   @Override
   public String toString() {
      return "(" + this.inner.toString() + ")";
   }

   @Override
   public Expr unwrap() {
      return this.inner.unwrap();
   }
}
