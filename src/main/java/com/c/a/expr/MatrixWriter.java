/*
 * Collects each expression given to setExpr into a new Matrix returned by getExpr, keeps the
 * source matrix, reports comma precedence, and has replaceChild return child's own child at index.
 */
package com.c.a.expr;

class MatrixWriter implements ExprNode {
   final Matrix matrix;
   Matrix result;

   MatrixWriter(Matrix matrix) {
      this.matrix = matrix;
      this.result = new Matrix();
   }

   @Override
   public Expr getExpr() {
      return this.result;
   }

   @Override
   public Precedence getPrecedence() {
      return Precedence.comma;
   }

   @Override
   public void setExpr(Expr e) {
      this.result.add(e);
   }

   @Override
   public Expr replaceChild(Expr child, int index) {
      return child.child(index);
   }
}
