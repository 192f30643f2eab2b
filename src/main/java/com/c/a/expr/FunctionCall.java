/*
 * Models applying an expression to an argument list, drawn as the base followed by its arguments
 * at reduced size. Position 0 is the base and every other position is the argument list.
 * Evaluation and expansion work on both parts, and when the base is an ExprContainer they hand off
 * to evaluateFunction. That method may select an operand by a constant index; otherwise the
 * factory builds a new call.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class FunctionCall extends Expr {
   public Expr base;
   public ArgumentList args;

   public FunctionCall(Expr base, ArgumentList args) {
      this.base = base;
      this.args = args;
      // The argument list's own parentheses are replaced by empty delimiters, so its arguments are
      // drawn without brackets.
      args.openParen = new Delimiter(DelimiterType.empty);
      args.closeParen = new Delimiter(DelimiterType.empty);
   }

   /**
    * With no arguments the whole container is converted. Otherwise, for a container of size 3
    * called with constant 1, the result is getOperand(1), and any further arguments are applied to
    * that operand as a new, expanded call. A non-constant or out-of-range index falls through to a
    * plain call on term.toExpr().
    */
   private static Expr evaluateFunction(ExprContainer term, ArgumentList args) {
      Expr result;
      if (args.childCount() == 0) {
         result = term.toExpr();
      } else {
         result = null;
         // A constant first argument picks an operand directly.
         if (term.hasDefault() && term.isEmpty() && args.child(0).isConstant()) {
            // The cast truncates toward zero, so 1.9 selects operand 1 and -0.5 selects operand 0.
            int index = (int)args.child(0).value();
            if (index >= 0 && index < term.getSize()) {
               result = term.getOperand(index);
               if (args.childCount() > 1) {
                  result = factory.functionCall(result, args.tail(1)).expand();
               }
            }
         }

         if (result == null) {
            result = factory.functionCall(term.toExpr(), args);
         }
      }

      return result;
   }

   @Override
   public double value() {
      // A call has no numeric value of its own; every call reports 0.
      return 0.0D;
   }

   @Override
   public Expr child(int position) {
      return position == 0 ? this.base : this.args;
   }

   @Override
   public void setChild(int position, Expr replacement) {
      if (position == 0) {
         this.base = replacement;
      } else if (replacement instanceof ArgumentList) {
         this.args = (ArgumentList)replacement;
      }

   }

   @Override
   public void draw(Renderer displayAdapter) {
      this.base.draw(displayAdapter);
      this.args.draw(displayAdapter);
   }

   @Override
   public void layout(Renderer displayAdapter, Position cursor) {
      this.bounds.left = cursor.line;
      this.bounds.baseline = cursor.column;
      this.base.layout(displayAdapter, cursor);
      // Arguments are laid out at three quarters size, shifted down by a quarter.
      int size = cursor.offset;
      cursor.offset = size * 3 / 4;
      cursor.column += size * 1 / 4;
      this.args.layout(displayAdapter, cursor);
      cursor.offset = size;
      cursor.column = this.bounds.baseline;
      // Extents are measured from this call's baseline. The arguments' shifted baseline is
      // converted back: above adds the baseline difference to args above, and below subtracts it
      // from args below.
      this.bounds.above = Math.max(this.base.bounds.above, this.bounds.baseline - this.args.bounds.baseline + this.args.bounds.above);
      this.bounds.below = Math.max(this.base.bounds.below, this.args.bounds.baseline + this.args.bounds.below - this.bounds.baseline);
      // The cursor has already moved past the base and the arguments, so its distance from left is
      // the total width.
      this.bounds.width = cursor.line - this.bounds.left;
   }

   @Override
   public Expr evaluate() {
      Expr[] evaluatedArgs = new Expr[this.args.childCount()];

      for(int argIndex = 0; argIndex < this.args.childCount(); ++argIndex) {
         evaluatedArgs[argIndex] = this.args.child(argIndex).evaluate();
      }

      Expr evaluatedBase = this.base.evaluate();
      return evaluatedBase instanceof ExprContainer ? evaluateFunction((ExprContainer)evaluatedBase, factory.argumentList(evaluatedArgs)) : factory.functionCall(evaluatedBase, factory.argumentList(evaluatedArgs));
   }

   @Override
   public Expr expand() {
      // Only a nested call in the base position is expanded; any other base is used as it is.
      Expr expandedBase = this.base;
      if (expandedBase instanceof FunctionCall) {
         expandedBase = expandedBase.expand();
      }

      // The expanded list replaces this call's own argument list, so this object changes as well
      // as the returned one.
      this.args = (ArgumentList)this.args.expand();
      return expandedBase instanceof ExprContainer ? evaluateFunction((ExprContainer)expandedBase, this.args) : factory.functionCall(expandedBase, this.args);
   }

   @Override
   public boolean matches(Expr other) {
      boolean match = false;
      if (other instanceof FunctionCall) {
         FunctionCall functionCall = (FunctionCall)other;
         if (this.base.matches(functionCall.base) && this.args.matches(functionCall.args)) {
            match = true;
         }
      }

      return match;
   }

   @Override
   public Precedence precedence() {
      return Precedence.postop;
   }

   @Override
   public ExprType kind() {
      return ExprType.function;
   }

   @Override
   public boolean isReal() {
      // Real only when the base is an ExprContainer that has a default.
      return this.base instanceof ExprContainer && ((ExprContainer)this.base).hasDefault();
   }

   @Override
   public int childCount() {
      return 2;
   }

   @Override
   public Expr copy() {
      return factory.functionCall(this.base.copy(), this.args.copyArgs());
   }

   @Override
   public String toString() {
      String result = this.base.toString();
      // A base whose precedence ranks below postop is wrapped in parentheses, and the arguments
      // print inside square brackets.
      if (this.base.precedence().ordinal() < Precedence.postop.ordinal()) {
         result = "(" + result + ")";
      }

      result = String.valueOf(result) + this.args.join("[", "]");
      return result;
   }
}
