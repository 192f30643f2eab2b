/*
 * Stores a matrix as a list of row Tuples, each padded with zero constants to a shared width, and
 * keeps rowCount and columnCount beside that list so most loops run on the counts rather than on
 * the children. The row operations rowReduce, eliminate and addScaledRow rewrite entries in place
 * by building factory expressions and expanding them. The binary-expression hooks (apply, undo,
 * simplifyLeft, simplifyRight, visitThird, visitFourth) turn sums and products that involve
 * matrices, tuples, reals or the identity into new matrices, and multiply supplies the
 * row-by-column sum. layout measures every entry once to size columns and rows, then lays each
 * entry out again at its centred slot between the bracket delimiters; moveBy and draw walk the
 * entries in the same row-major order.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public class Matrix extends ExprList implements Rewriter, OperandRewriter, IndexedExpr, ParsedExpr {
   /**
    * Gap added between rows and between columns during layout; it is static, so every matrix
    * shares it.
    */
   static int spacing = 4;
   /**
    * Kept in step with the number of row children by addRows, appendRow and setRowCount; loops
    * trust it instead of childCount.
    */
   int rowCount = 0;
   int columnCount = 0;
   /**
    * These are layout scratch arrays; layout reallocates them only when the row or column
    * count changes.
    */
   int[] rowAscents;
   int[] rowDescents;
   int[] columnWidths;

   /**
    * Children are joined by a comma wrapper, and the two bracket delimiters are laid out and drawn
    * around the entries.
    */
   public Matrix() {
      this.children = factory.wrapper(",");
      this.startMarker = new Delimiter(DelimiterType.lbracket);
      this.endMarker = new Delimiter(DelimiterType.rbracket);
   }

   /**
    * Builds a one-row matrix holding a copy of each operand of e; operands a, b, c give [[a, b,
    * c]] with 1 row and 3 columns.
    */
   static Matrix fromRows(ExprBase e) {
      Matrix matrix = factory.makeEmpty();
      Tuple row = factory.tuple();

      for(int c = 0; c < e.getSize(); ++c) {
         row.add(e.getOperand(c).copy());
      }

      matrix.appendRow(row);
      return matrix;
   }

   /**
    * Only widens: each row gets 0.0 constants until it holds columns children, and a value at or
    * below columnCount changes nothing. A 2x2 matrix widened to 3 gets one zero appended to each
    * row.
    */
   public void expandColumns(int columns) {
      if (columns > this.columnCount) {
         for(int i = 0; i < this.rowCount; ++i) {
            Tuple row = (Tuple)this.child(i);

            while(this.child(i).childCount() < columns) {
               row.add(factory.makeConstant(0.0));
            }
         }

         this.columnCount = columns;
      }
   }

   /**
    * Unlike expandColumns, this sets columnCount even when shrinking. How each row is resized is
    * left to Tuple.padTo.
    */
   public void setColumnCount(int columns) {
      for(int i = 0; i < this.rowCount; ++i) {
         Tuple row = (Tuple)this.child(i);
         row.padTo(columns);
      }

      this.columnCount = columns;
   }

   /**
    * rows is a target total, not a number to add: with 2 rows, addRows(3) appends one row and
    * addRows(1) appends none. Each new row is filled with zeros up to the current columnCount.
    */
   public void addRows(int rows) {
      while(this.childCount() < rows) {
         Tuple row = factory.tuple();

         while(row.childCount() < this.columnCount) {
            row.add(factory.makeConstant(0.0));
         }

         super.add(row);
         ++this.rowCount;
      }

   }

   /**
    * Drops rows from the end until at most rows remain. A larger value adds no rows, yet rowCount
    * is still set to it.
    */
   public void setRowCount(int rows) {
      while(this.items.size() > rows) {
         int i = this.items.size() - 1;
         this.items.remove(i);
      }

      this.rowCount = rows;
   }

   // Gauss-Jordan elimination in place.
   public Expr rowReduce() {
      int n = this.rowCount;
      int i = 0;

      for(int j = 0; i < n && j < this.columnCount; ++j) {
         int k = i;

         while(this.getElement(k, j).equalsValue(0.0)) {
            ++k;
            if (k == n) {
               ++j;
               if (j == this.columnCount) {
                  return this;
               }

               k = i;
            }
         }

         // The found row is swapped into pivot position before it is normalised, so later passes
         // never revisit rows above i.
         Expr t = this.child(k);
         this.setChild(k, this.child(i));
         this.setChild(i, t);
         this.eliminate(i, j);

         // The pivot row now holds 1 in column j, so adding the negated entry times the pivot row
         // clears column j in every other row.
         for(k = 0; k < n; ++k) {
            if (k != i) {
               Expr sp = this.getElement(k, j);
               this.addScaledRow(k, i, factory.negation(sp.copy()));
            }
         }

         ++i;
      }

      return this;
   }

   /**
    * True when each entry reports isConstant, and also when there are no rows or columns; the
    * values on or off the diagonal are not looked at.
    */
   boolean isIdentity() {
      for(int i = 0; i < this.rowCount; ++i) {
         for(int j = 0; j < this.columnCount; ++j) {
            if (!this.getElement(i, j).isConstant()) {
               return false;
            }
         }
      }

      return true;
   }

   // Inverts by reducing the matrix augmented with the identity and dropping the left half.
   public Expr power() {
      // When isIdentity is false, or the rewrite below does not give a Matrix, the method returns
      // this unchanged.
      Object result = this;
      if (this.isIdentity()) {
         Expr e = this.copy();
         e = factory.sumExpr(e, factory.identityMatrix());
         // The copy is summed with the identity and expanded through replace; only a Matrix result
         // is reduced. The first columnCount columns are then removed, so for a 2x2 input a 2x4
         // result keeps its right-hand 2x2 half.
         Expr expanded = e.replace(e);
         if (expanded instanceof Matrix) {
            result = (Matrix)expanded;
            ((Matrix)result).rowReduce();

            for(int i = 0; i < this.columnCount; ++i) {
               ((Matrix)result).removeColumn(0);
            }
         }
      }

      return (Expr)result;
   }

   /**
    * Divides each entry of row i by a copy of the pivot and expands it. The pivot is read once
    * before the loop, so rewriting column j does not alter the divisor used for the columns after
    * it.
    */
   private void eliminate(int i, int j) {
      Expr pivot = this.getElement(i, j);

      for(int r = 0; r < this.columnCount; ++r) {
         Expr e = this.getElement(i, r);
         e = factory.divide(e, pivot.copy()).expand();
         this.setElement(i, r, e);
      }

   }

   /**
    * Returns the first row when every other row matches it, otherwise null; a one-row matrix
    * returns its only row. At least one row must exist, which replace checks before calling.
    */
   public ExprBase getNullSpace() {
      Tuple result = (Tuple)this.child(0);

      for(int i = 1; i < this.rowCount; ++i) {
         Expr t = this.child(i);
         if (!result.matches((Tuple)t)) {
            result = null;
            break;
         }
      }

      return result;
   }

   /**
    * Removes index c from each row's items and decrements columnCount, so later columns shift one
    * place left; c must be a valid index in every row.
    */
   public void removeColumn(int c) {
      for(int i = 0; i < this.rowCount; ++i) {
         Tuple row = (Tuple)this.child(i);
         row.items.remove(c);
      }

      --this.columnCount;
   }

   /**
    * Row i of the result is built from column i of this matrix, so a 2x3 matrix becomes 3x2.
    */
   Matrix transpose() {
      Matrix result = factory.makeEmpty();

      for(int i = 0; i < this.columnCount; ++i) {
         Tuple row = factory.tuple();

         for(int j = 0; j < this.rowCount; ++j) {
            Expr element = this.getElement(j, i);
            row.add(element);
         }

         result.appendRow(row);
      }

      return result;
   }

   protected Expr getElement(int row, int column) {
      Expr r = this.child(row);
      return r.child(column);
   }

   void setElement(int row, int column, Expr e) {
      Expr r = this.child(row);
      r.setChild(column, e);
   }

   /**
    * Adds scale times the source row to the target row column by column; a fresh copy of scale and
    * of the source entry goes into each product, and the sum is expanded before it is stored.
    */
   void addScaledRow(int target, int source, Expr scale) {
      for(int column = 0; column < this.columnCount; ++column) {
         Expr s = this.getElement(source, column);
         s = factory.product(scale.copy(), s.copy()).expand();
         Expr t = this.getElement(target, column);
         Expr result = factory.addition(s, t).expand();
         this.setElement(target, column, result);
      }

   }

   /**
    * Trims trailing rows, then trailing columns, whose entries all equal 0.0, stopping at the
    * first one from the end that holds a non-zero entry and never going below one row or one
    * column. A 3x3 matrix whose last row and last column are zero ends as 2x2; zero rows in the
    * middle stay.
    */
   public void removeZeroRowsAndColumns() {
      boolean done;
      while(this.rowCount > 1) {
         Tuple row = (Tuple)this.child(this.rowCount - 1);
         done = true;

         int c;
         for(c = 0; c < row.childCount(); ++c) {
            if (!row.child(c).equalsValue(0.0)) {
               done = false;
               break;
            }
         }

         if (!done) {
            break;
         }

         this.setRowCount(this.rowCount - 1);
      }

      while(this.columnCount > 1) {
         done = true;

         for(int r = 0; r < this.rowCount; ++r) {
            if (!this.getElement(r, this.columnCount - 1).equalsValue(0.0)) {
               done = false;
               break;
            }
         }

         if (!done) {
            break;
         }

         this.removeColumn(this.columnCount - 1);
      }

   }

   @Override
   public Matrix getSpecial() {
      return this;
   }

   /**
    * An exponent equal to -1 goes to power; any other exponent goes to differentiateProduct.
    */
   public Expr invertPower(PowerExpression inverse) {
      return (Expr)(inverse.right.equalsValue(-1.0) ? this.power() : this.differentiateProduct(inverse));
   }

   @Override
   public Expr getLeft(PrefixOp remover) {
      for(int r = 0; r < this.rowCount; ++r) {
         for(int c = 0; c < this.columnCount; ++c) {
            Expr term = factory.prefixWith(remover, this.getElement(r, c));
            this.setElement(r, c, term);
         }
      }

      return this;
   }

   @Override
   public Expr replace(Expr invertPrefix) {
      Expr result = this;
      if (invertPrefix == this || invertPrefix == null) {
         if (this.rowCount == 0 || this.columnCount == 0) {
            return result;
         }

         ExprBase e = this.getNullSpace();
         if (e != null) {
            result = e.getBase();
            if (result == null) {
               result = e.toExpr();
            }

            return result;
         }
      }

      for(int r = 0; r < this.rowCount; ++r) {
         for(int c = 0; c < this.columnCount; ++c) {
            Expr term = this.getElement(r, c);
            this.setElement(r, c, term.expand());
         }
      }

      return result;
   }

   @Override
   public Expr replaceRef(ExpressionHolder d) {
      Expr result = this;
      Expr target = d.expression;
      if (target != this && target != null) {
         int c = this.indexOfColumn(target);
         int i;
         if (c == -1) {
            for(i = 0; i < this.rowCount; ++i) {
               Expr t = this.child(i);
               t = t.replaceRef(d);
               this.setChild(i, t);
            }

            return result;
         }

         if (this.columnCount > 1) {
            Matrix left = factory.makeEmpty();
            left.addRows(this.rowCount);
            left.expandColumns(c + 1);

            for(i = 0; i < this.rowCount; ++i) {
               for(int j = 0; j <= c; ++j) {
                  Expr element = this.getElement(i, j);
                  left.setElement(i, j, element);
               }
            }

            // Removing column 0 c+1 times works because each removal shifts the remaining columns
            // left.
            for(i = 0; i <= c; ++i) {
               this.removeColumn(0);
            }

            result = factory.sumExpr(left, this);
            return result;
         }
      }

      return result;
   }

   /**
    * Both matrices are padded with zero rows to the larger row count, left is widened to the
    * combined width, and right's entries are copied into the new columns. Left is changed in place
    * and returned: 2x2 with 2x1 gives 2x3, right's column landing at index 2.
    */
   private static Expr concatColumns(Matrix left, Matrix right) {
      left.addRows(Math.max(left.rowCount, right.rowCount));
      right.addRows(Math.max(left.rowCount, right.rowCount));
      int base = left.columnCount;
      left.expandColumns(left.columnCount + right.columnCount);

      for(int rc = 0; rc < right.columnCount; ++rc) {
         for(int r = 0; r < left.rowCount; ++r) {
            Expr e = right.getElement(r, rc);
            left.setElement(r, base + rc, e);
         }
      }

      Expr result = left;
      return result;
   }

   /**
    * Builds a new matrix twice as wide as original, with 1.0 on the diagonal of its left half for
    * rows below the column count and original's entries in the right half, so [[a,b],[c,d]]
    * becomes [[1,0,a,b],[0,1,c,d]].
    */
   private static Expr prependIdentity(Matrix original) {
      Matrix result = factory.makeEmpty();
      int base = original.columnCount;
      result.addRows(original.rowCount);
      result.expandColumns(base * 2);

      for(int i = 0; i < original.rowCount; ++i) {
         if (i < base) {
            result.setElement(i, i, factory.makeConstant(1.0));
         }

         for(int j = 0; j < original.columnCount; ++j) {
            Expr e = original.getElement(i, j);
            result.setElement(i, base + j, e);
         }
      }

      return result;
   }

   /**
    * Widens left in place to twice its width and places 1.0 at (r, base + r), so [[a,b],[c,d]]
    * becomes [[a,b,1,0],[c,d,0,1]].
    */
   private static Expr augmentWithIdentity(Matrix left) {
      int base = left.columnCount;
      left.expandColumns(base * 2);

      for(int r = 0; r < left.rowCount; ++r) {
         if (r < base) {
            left.setElement(r, base + r, factory.makeConstant(1.0));
         }
      }

      return left;
   }

   @Override
   public int lengthOf(int dimension) {
      return dimension == 0 ? this.rowCount : this.columnCount;
   }

   @Override
   public Expr getEntry(int i, int j) {
      return this.getElement(i, j);
   }

   @Override
   public Expr getSlot(int i, int j) {
      return this.getElement(i, j).copy();
   }

   @Override
   public Expr visitPrefix(PrefixOp operator) {
      return MatrixOps.scaleMatrix(this, operator);
   }

   @Override
   protected boolean canCombineWith(Expr other) {
      return other instanceof BinaryExpr;
   }

   @Override
   public Expr replaceNode(ExpressionHolder d) {
      Expr result = this;
      Expr target = d.expression;
      if (target != this && target != null) {
         int c = this.indexOfColumn(target);
         int i;
         if (c == -1) {
            for(i = 0; i < this.rowCount; ++i) {
               Expr t = this.child(i);
               t = t.replaceNode(d);
               this.setChild(i, t);
            }

            return result;
         }

         if (this.columnCount > 1) {
            Matrix right = factory.makeEmpty();
            right.addRows(this.rowCount);
            right.expandColumns(this.columnCount - c);

            for(i = 0; i < this.rowCount; ++i) {
               for(int j = c; j < this.columnCount; ++j) {
                  Expr element = this.getElement(i, j);
                  right.setElement(i, j - c, element);
               }
            }

            // The count columnCount - c is taken once at loop start, so shrinking columnCount
            // during the loop does not change how many columns are removed.
            for(i = this.columnCount - c; i > 0; --i) {
               this.removeColumn(this.columnCount - 1);
            }

            result = factory.sumExpr(this, right);
            return result;
         }
      }

      return result;
   }

   @Override
   public Expr apply(BinaryExpr expr) {
      Expr result = expr;
      if (expr.right instanceof IdentityMatrixExpr) {
         result = augmentWithIdentity(this);
      } else if (expr.right instanceof Matrix) {
         result = concatColumns(this, (Matrix)expr.right);
      } else {
         Matrix m;
         if (expr.right instanceof Tuple) {
            m = factory.makeEmpty();
            m.appendRow((Tuple)expr.right);
            result = concatColumns(this, m);
         } else if (expr.right.isReal()) {
            m = factory.makeEmpty();
            m.addRows(1);
            m.expandColumns(1);
            m.setElement(0, 0, expr.right);
            result = concatColumns(this, m);
         }
      }

      return (Expr)result;
   }

   @Override
   public Expr undo(BinaryExpr expr) {
      Expr result = expr;
      if (expr.left instanceof IdentityMatrixExpr) {
         result = prependIdentity(this);
      } else if (expr.left instanceof Matrix) {
         result = concatColumns((Matrix)expr.left, this);
      } else {
         Matrix m;
         if (expr.left instanceof Tuple) {
            m = factory.makeEmpty();
            m.appendRow((Tuple)expr.left);
            result = concatColumns(m, this);
         } else if (expr.left.isReal()) {
            m = factory.makeEmpty();
            m.addRows(this.rowCount);
            m.expandColumns(1);
            m.setElement(0, 0, expr.left);
            result = concatColumns(m, this);
         }
      }

      return (Expr)result;
   }

   @Override
   public Expr simplifyLeft(BinaryExpr product) {
      Expr result = product;
      Expr e = product.right;
      if (e instanceof IdentityMatrixExpr) {
         result = product.left;
      } else {
         if (e.getShape() == ValueShape.scalar) {
            e = MatrixOps2.wrap(e);
         }

         if (e instanceof ExprBase && ((ExprBase)e).isEmpty()) {
            // Rebuilt as a one-row matrix of its operands, then transposed into a column for use
            // on the right. simplifyRight keeps the same case as a row.
            e = fromRows((ExprBase)e).transpose();
         }

         if (e instanceof IndexedExpr) {
            result = multiply(this, (IndexedExpr)e);
         }
      }

      return (Expr)result;
   }

   @Override
   public Expr simplifyRight(BinaryExpr product) {
      Expr result = product;
      Expr e = product.left;
      if (e instanceof IdentityMatrixExpr) {
         result = product.right;
      } else {
         if (e.getShape() == ValueShape.scalar) {
            e = MatrixOps2.wrap(e);
         }

         if (e instanceof ExprBase && ((ExprBase)e).isEmpty()) {
            e = fromRows((ExprBase)e);
         }

         if (e instanceof IndexedExpr) {
            result = multiply((IndexedExpr)e, this);
         }
      }

      return (Expr)result;
   }

   /**
    * Each result entry starts at 0.0 and adds the derived product of left row entries and right
    * column entries over the shared middle length. A 2x3 times a 3x1 gives 2x1, each entry a sum
    * of three products. When the middle lengths differ, a plain product expression of the two
    * operands is returned instead.
    */
   public static Expr multiply(IndexedExpr left, IndexedExpr right) {
      Object result = factory.makeEmpty();
      // resultExpr starts as the same object as result, so the rows appended below are what gets
      // returned on the matching path.
      Expr resultExpr = (Expr)result;
      int rows = left.lengthOf(0);
      int cols = right.lengthOf(1);
      int middle = left.lengthOf(1);
      if (middle != right.lengthOf(0)) {
         resultExpr = factory.product((Expr)left, (Expr)right);
      } else {
         for(int row = 0; row < rows; ++row) {
            Tuple rt = factory.tuple();

            for(int col = 0; col < cols; ++col) {
               Expr sum = factory.makeConstant(0.0);

               for(int k = 0; k < middle; ++k) {
                  Expr e1 = left.getEntry(row, k).copy();
                  Expr e2 = right.getEntry(k, col).copy();
                  Expr product = factory.product(e1, e2).derive();
                  sum = factory.addition(sum, product).derive();
               }

               rt.add(sum);
            }

            ((Matrix)result).appendRow(rt);
         }
      }

      return (Expr)resultExpr;
   }

   @Override
   public Expr visitThird(BinaryExpr product) {
      Expr result = product;
      if (product.right instanceof IndexedExpr) {
         IndexedExpr left = (IndexedExpr)product.left;
         IndexedExpr right = (IndexedExpr)product.right;
         if (left.hasDefault() && right.hasDefault() && left.lengthOf(0) == right.lengthOf(0) && left.lengthOf(1) == right.lengthOf(1)) {
            result = factory.makeEmpty();
            int rows = left.lengthOf(0);
            int cols = left.lengthOf(1);
            ((Matrix)result).expandColumns(cols);

            for(int r = 0; r < rows; ++r) {
               Tuple rt = factory.tuple();

               for(int c = 0; c < cols; ++c) {
                  rt.add(factory.cloneComposite(product, left.getEntry(r, c), right.getEntry(r, c)));
               }

               ((Matrix)result).appendRow(rt);
            }
         }
      } else if (product.right.isReal()) {
         IndexedExpr left = (IndexedExpr)product.left;
         Expr right = product.right;
         if (left.hasDefault()) {
            result = factory.makeEmpty();
            int rows = left.lengthOf(0);
            int cols = left.lengthOf(1);
            ((Matrix)result).expandColumns(cols);

            for(int r = 0; r < rows; ++r) {
               Tuple rt = factory.tuple();

               for(int c = 0; c < cols; ++c) {
                  rt.add(factory.cloneComposite(product, left.getEntry(r, c), right));
               }

               ((Matrix)result).appendRow(rt);
            }
         }
      }

      return (Expr)result;
   }

   @Override
   public Expr visitFourth(BinaryExpr product) {
      Expr result = product;
      // Applies only with a real on the left and an indexed expression on the right. Each entry is
      // rebuilt with the real first and the entry second.
      if (product.left.isReal() && product.right instanceof IndexedExpr) {
         IndexedExpr right = (IndexedExpr)product.right;
         Expr left = product.left;
         if (right.hasDefault()) {
            result = factory.makeEmpty();
            int rows = right.lengthOf(0);
            int cols = right.lengthOf(1);
            ((Matrix)result).expandColumns(cols);

            for(int r = 0; r < rows; ++r) {
               Tuple rt = factory.tuple();

               for(int c = 0; c < cols; ++c) {
                  rt.add(factory.cloneComposite(product, left, right.getEntry(r, c)));
               }

               ((Matrix)result).appendRow(rt);
            }
         }
      }

      return (Expr)result;
   }

   public Expr reduceBinary(BinaryExpr expr) {
      // A ProductExpr is returned as it is; any other binary kind goes to
      // MatrixOps.differentiateQuotient.
      return (Expr)(expr instanceof ProductExpr ? expr : MatrixOps.differentiateQuotient(expr));
   }

   public Expr expandBinary(BinaryExpr expr) {
      // A ProductExpr is returned as it is; any other binary kind goes to
      // MatrixOps.differentiateProduct.
      return (Expr)(expr instanceof ProductExpr ? expr : MatrixOps.differentiateProduct(expr));
   }

   protected Expr differentiateProduct(BinaryExpr expr) {
      return MatrixOps.differentiateProduct(expr);
   }

   protected Expr differentiateQuotient(BinaryExpr expr) {
      return MatrixOps.differentiateQuotient(expr);
   }

   @Override
   public Precedence precedence() {
      return Precedence.primary;
   }

   @Override
   public ExprList getSpec() {
      return factory.makeEmpty();
   }

   @Override
   public Expr removeFrom(Expr expr) {
      Expr result = this;
      if (expr == this || expr == null) {
         for(int i = 0; i < this.rowCount; ++i) {
            for(int j = 0; j < this.columnCount; ++j) {
               Expr e = this.getElement(i, j);
               e = e.removeFrom(e);
               this.setElement(i, j, e);
            }
         }

         return (Expr)result;
      } else {
         result = super.removeFrom(expr);
         return (Expr)result;
      }
   }

   @Override
   public Expr wrap(Expr child) {
      return factory.tuple(new Expr[]{factory.makeConstant(this.rowCount), factory.makeConstant(this.columnCount)});
   }

   @Override
   public void add(Expr expr) {
      super.add(expr);
   }

   @Override
   public boolean contains(Expr target) {
      for(int i = 0; i < this.rowCount; ++i) {
         for(int j = 0; j < this.columnCount; ++j) {
            if (this.getEntry(i, j).matches(target)) {
               return true;
            }
         }
      }

      return false;
   }

   @Override
   public ValueShape getShape() {
      return ValueShape.matrix;
   }

   @Override
   public Expr inverted() {
      Expr result = this;
      if (this.containsInstanceOf(AdditionNode2.class)) {
         result = this.mapEntries(new ZeroRule(), AdditionNode2.class, Subtraction.class);
      } else if (this.containsInstanceOf(MultiplicativeNode.class)) {
         result = this.mapEntries(new IdentityRule(), Product.class, Fraction.class);
      } else if (this.containsInstanceOf(PowerExpression.class)) {
         result = this.mapEntries(new OneRule(), PowerExpression.class, PowerExpression.class);
      }

      return (Expr)result;
   }

   private boolean containsInstanceOf(Class c) {
      for(int i = 0; i < this.rowCount; ++i) {
         for(int j = 0; j < this.columnCount; ++j) {
            Expr entry = this.getElement(i, j);
            if (c.isAssignableFrom(entry.getClass())) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Splits every entry into a left and a right matrix of the same shape. A c1 entry gives its two
    * children as they are; a c2 entry gives its first child and rule.unary of its second; any
    * other entry goes whole to the left, with rule.neutral on the right. For c2 as Subtraction, a
    * - b yields a on the left and unary(b) on the right; rule.binary then joins the two matrices.
    */
   private Expr mapEntries(Rule rule, Class c1, Class c2) {
      Matrix left = factory.makeEmpty();
      Matrix right = factory.makeEmpty();

      for(int i = 0; i < this.rowCount; ++i) {
         Tuple leftRow = factory.tuple();
         Tuple rightRow = factory.tuple();

         for(int j = 0; j < this.columnCount; ++j) {
            Expr entry = this.getElement(i, j);
            if (c1.isAssignableFrom(entry.getClass())) {
               leftRow.add(entry.child(0));
               rightRow.add(entry.child(1));
            } else if (c2.isAssignableFrom(entry.getClass())) {
               leftRow.add(entry.child(0));
               rightRow.add(rule.unary(entry.child(1)));
            } else {
               leftRow.add(entry);
               rightRow.add(rule.neutral());
            }
         }

         left.appendRow(leftRow);
         right.appendRow(rightRow);
      }

      return rule.binary(left, right);
   }

   /**
    * A non-Tuple is wrapped as a one-entry row. A longer row widens the matrix, padding the
    * existing rows with zeros, and a shorter row is padded itself: a 2x3 matrix given a 4-entry
    * row becomes 3x4.
    */
   public void appendRow(Expr row) {
      Tuple rowTuple;
      if (!(row instanceof Tuple)) {
         rowTuple = factory.tuple();
         rowTuple.add(row);
      } else {
         rowTuple = (Tuple)row;
      }

      this.expandColumns(Math.max(this.columnCount, rowTuple.childCount()));

      while(rowTuple.childCount() < this.columnCount) {
         rowTuple.add(factory.makeConstant(0.0));
      }

      super.add(rowTuple);
      // rowCount is taken from the child list so that it matches even if it had drifted.
      this.rowCount = super.childCount();
   }

   /**
    * Scans row by row using reference identity, not matches, and returns the column of the first
    * hit or -1.
    */
   int indexOfColumn(Expr target) {
      for(int i = 0; i < this.rowCount; ++i) {
         for(int j = 0; j < this.columnCount; ++j) {
            if (target == this.getElement(i, j)) {
               return j;
            }
         }
      }

      return -1;
   }

   @Override
   public ExprContainer createFor(Expr term) {
      return MatrixOps.identityWithSymbols(this.rowCount, this.columnCount, term);
   }

   @Override
   protected ExprNode getBinding() {
      // The writer gets this matrix and starts its own empty Matrix for collected entries.
      return new MatrixWriter(this);
   }

   /**
    * Rows go through appendRow, so the copy's counts are rebuilt from its rows.
    */
   @Override
   public Expr copy() {
      Matrix result = factory.makeEmpty();

      for(int r = 0; r < this.rowCount; ++r) {
         Expr nrow = this.child(r);
         result.appendRow(nrow.copy());
      }

      return result;
   }

   @Override
   public int getSize() {
      return this.rowCount;
   }

   /**
    * getOperandAt returns a copy of the row, while getOperand returns the stored row itself.
    */
   @Override
   public Expr getOperandAt(int i) {
      return ((Expr)this.items.get(i)).copy();
   }

   @Override
   public Expr getOperand(int i) {
      return (Expr)this.items.get(i);
   }

   @Override
   public boolean isValid() {
      return false;
   }

   @Override
   public String toString() {
      return "[" + super.toString() + "]";
   }

   @Override
   public void moveBy(int dx, int dy) {
      this.bounds.left += dx;
      this.bounds.baseline += dy;
      this.startMarker.moveBy(dx, dy);

      for(int row = 0; row < this.rowCount; ++row) {
         for(int column = 0; column < this.columnCount; ++column) {
            this.getElement(row, column).moveBy(dx, dy);
         }
      }

      this.endMarker.moveBy(dx, dy);
   }

   @Override
   public void draw(Renderer renderer) {
      this.startMarker.draw(renderer);

      for(int row = 0; row < this.rowCount; ++row) {
         for(int column = 0; column < this.columnCount; ++column) {
            this.getElement(row, column).draw(renderer);
         }
      }

      this.endMarker.draw(renderer);
   }

   @Override
   public void layout(Renderer renderer, Position position) {
      this.bounds.left = position.line;
      this.bounds.baseline = position.column;
      // Scratch arrays are reallocated only when their length no longer matches the counts.
      if (this.rowAscents == null || this.rowAscents.length != this.rowCount) {
         this.rowAscents = new int[this.rowCount];
         this.rowDescents = new int[this.rowCount];
      }

      int row;
      if (this.columnWidths == null || this.columnWidths.length != this.columnCount) {
         this.columnWidths = new int[this.columnCount];
      }

      this.startMarker.layout(renderer, position);
      int firstColumnPosition = position.line;

      // row is reused here as a column index to clear the widths before measuring.
      for(row = 0; row < this.columnCount; ++row) {
         this.columnWidths[row] = 0;
      }

      this.bounds.above = this.bounds.below = 0;
      int height = 0;

      // First pass: measure every entry to get column widths and row heights.
      for(row = 0; row < this.rowCount; ++row) {
         position.line = firstColumnPosition;
         position.column = 0;
         int ascent = 0;
         int descent = 0;

         for(int column = 0; column < this.columnCount; ++column) {
            Expr entry = this.getElement(row, column);
            entry.layout(renderer, position);
            this.columnWidths[column] = Math.max(this.columnWidths[column], entry.bounds.width);
            ascent = Math.max(ascent, entry.bounds.above);
            descent = Math.max(descent, entry.bounds.below);
         }

         height += ascent + descent + spacing;
         this.rowAscents[row] = ascent;
         this.rowDescents[row] = descent;
      }

      // Half of the total height, without the final row's trailing spacing and with half of
      // position.offset added, lies above the baseline. Two rows of ascent 10 and descent 4 with
      // spacing 4 give height 36; with offset 0 that puts 16 above and 20 below.
      this.bounds.above = (height - spacing + position.offset / 2) / 2;
      this.bounds.below = height - this.bounds.above;
      int y = this.bounds.baseline - this.bounds.above;
      int entryPosition = firstColumnPosition;

      // Second pass: place each entry centred in its column.
      for(row = 0; row < this.rowCount; ++row) {
         int rowBaseline = y + this.rowAscents[row];
         position.line = firstColumnPosition;
         entryPosition = firstColumnPosition;

         for(int column = 0; column < this.columnCount; ++column) {
            Expr entry = this.getElement(row, column);
            // Centres the entry in its column: with a column width of 20 and an entry width of 8
            // it starts 6 past the column's left edge.
            position.line = this.columnWidths[column] / 2 + entryPosition - entry.bounds.width / 2;
            position.column = rowBaseline;
            entry.layout(renderer, position);
            // The next column begins after this column's full width plus spacing.
            entryPosition = this.columnWidths[column] + spacing + entryPosition;
         }

         // The next row's top lies one spacing below this row's descent.
         y = spacing + rowBaseline + this.rowDescents[row];
      }

      // The end delimiter sits after the last column and its trailing spacing; with no rows, it
      // sits at the start of the first column.
      position.line = entryPosition;
      position.column = this.bounds.baseline;
      this.endMarker.layout(renderer, position);
      // With no rows and no columns, the height is taken from the start delimiter.
      if (this.rowCount == 0 && this.columnCount == 0) {
         this.bounds.above = this.startMarker.bounds.above;
         this.bounds.below = this.startMarker.bounds.below;
      }

      // Both delimiters are given the matrix's own bounds object, so they span the full height of
      // the entries.
      this.startMarker.metrics = this.endMarker.metrics = this.bounds;
      // The width runs from the left edge to position.line as it stands after the end delimiter's
      // layout.
      this.bounds.width = position.line - this.bounds.left;
   }
}
