/*
 * A binary difference node on the AdditionNode2 base. value subtracts the right operand from the
 * left, and the rewrite methods reassociate, fold or expand the difference, passing some cases to
 * the shared simplifier, resolver, defaults and printer objects.
 */
package com.c.a.expr;

public class Subtraction extends AdditionNode2 {
   Subtraction() {
   }

   @Override
   public double value() {
      return this.left.value() - this.right.value();
   }

   @Override
   public double evaluateWith(double lvalue, double rvalue) {
      return lvalue - rvalue;
   }

   @Override
   public Expr replaceRef(ExpressionHolder slot) {
      return defaults.visit(this, slot);
   }

   /**
    * Reassociates a - (L op R): an AdditionNode right side gives (a - L) - R, and a Subtraction gives (a -
    * L) + R. This node is changed and reused as the new left operand. With positive the rewrite
    * repeats on the result.
    */
   @Override
   public Expr withSign(boolean positive) {
      Expr result;
      if (this.right instanceof AdditionNode) {
         AdditionNode sine = (AdditionNode)this.right;
         this.right = sine.left;
         result = factory.subtraction(this, sine.right);
         if (positive) {
            result = result.withSign(positive);
         }
      } else if (this.right instanceof Subtraction) {
         Subtraction subtraction = (Subtraction)this.right;
         this.right = subtraction.left;
         result = factory.addition(this, subtraction.right);
         if (positive) {
            result = result.withSign(positive);
         }
      } else {
         result = this;
      }

      return result;
   }

   @Override
   public Expr replaceNode(ExpressionHolder slot) {
      return printer.visit(this, slot);
   }

   @Override
   public Expr getRight() {
      // The right operand comes back wrapped in a new negation, so a - b reports its right side as
      // -b.
      return factory.negation(this.right);
   }

   @Override
   public Expr derive() {
      // With debug set, no folding is done and this node is returned unchanged.
      if (debug) return this;
      // The checks run in order. An integer-constant difference folds to its value, so 7 - 3 gives
      // 4. 0 - b becomes -b and a - 0 becomes a. A right operand that is a Negation or a
      // NegationOp turns the node into an addition, which is then derived again.
      if (this.isIntegerConstant()) {
         return factory.signedConstant(this.value());
      } else if (this.left.equalsValue(0.0D)) {
         return factory.negation(this.right);
      } else if (this.right.equalsValue(0.0D)) {
         return this.left;
      } else if (this.right instanceof Negation) {
         return factory.addition(this.left, this.right.child(0)).derive();
      } else {
         return this.right instanceof NegationOp ? factory.additiveOp(this.left, this.right.child(0)).derive() : this;
      }
   }

   @Override
   public Expr expand() {
      // Operands of type ExpressionVisitor are handled by the simplifier, and list operands are
      // left unexpanded.
      if (this.left instanceof ExpressionVisitor) {
         return simplifier.visitPre(this);
      } else if (this.right instanceof ExpressionVisitor) {
         return simplifier.visitPost(this);
      } else {
         return !(this.left instanceof ExprList) && !(this.right instanceof ExprList) ? resolver.visitDifference(this) : this;
      }
   }

   @Override
   protected SignedFraction toFraction() {
      return this.left.toFraction().subtract(this.right.toFraction());
   }

   @Override
   protected ExprNode getBinding() {
      // The accumulator pairs this node with a fresh 0 + 0 addition.
      return new ResultAccumulator(this, factory.addition(factory.makeConstant(0.0D), factory.makeConstant(0.0D)));
   }
}
