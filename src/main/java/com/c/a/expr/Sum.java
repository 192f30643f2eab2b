/*
 * Holds a sum as a list of Product2 terms, each with a signBox that shows its leading sign. expand
 * simplifies every term first. simplify then distributes products over nested sums, sorts the
 * terms, drops zero terms and merges terms with the same factors, putting back a single 0 term if
 * everything cancels. toExpr rebuilds a left-leaning chain of additions and subtractions.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;
import java.util.ArrayList;
import java.util.Collections;

class Sum extends Expr {
   /**
    * Unparameterized list of Product2 terms, cast on each access; sorting uses Product2.compareTo.
    */
   ArrayList terms = new ArrayList();

   public Sum() {
   }

   @Override
   public Expr child(int position) {
      return (Expr)this.terms.get(position);
   }

   @Override
   public void setChild(int position, Expr replacement) {
      // A replacement that is not a Product2 is ignored.
      if (replacement instanceof Product2) {
         this.terms.set(position, (Product2)replacement);
      }

   }

   public void addTerm(Product2 term) {
      this.terms.add(term);
      // A negative term always shows "-". Otherwise the first term shows nothing and later ones
      // show "+", and simplify recomputes these labels after reordering.
      if (term.sign < 0) {
         term.signBox.setName("-");
      } else if (this.terms.size() == 1) {
         term.signBox.setName("");
      } else {
         term.signBox.setName("+");
      }

   }

   @Override
   public void draw(Renderer displayAdapter) {
      for(int termIndex = 0; termIndex < this.terms.size(); ++termIndex) {
         ((Product2)this.terms.get(termIndex)).draw(displayAdapter);
      }

   }

   @Override
   public void layout(Renderer displayAdapter, Position cursor) {
      this.bounds.left = cursor.line;
      this.bounds.baseline = cursor.column;
      // Width and extents restart at zero and grow over the terms; all terms share one cursor, so
      // each starts where the previous one ended.
      this.bounds.width = 0;
      this.bounds.below = 0;
      this.bounds.above = 0;

      for (Product2 term : (ArrayList<Product2>)this.terms) {
         term.layout(displayAdapter, cursor);
         this.bounds.width += term.bounds.width;
         this.bounds.above = Math.max(this.bounds.above, term.bounds.above);
         this.bounds.below = Math.max(this.bounds.below, term.bounds.below);
      }

   }

   @Override
   public Expr toExpr() {
      // A negated term becomes a subtraction, so a + (-b) is built as a - b. A PowerExpression whose base is
      // a Negation has that negation stripped in place and is subtracted. An empty sum yields 0.
      Expr rightRearranged = null;
      for (Product2 term : (ArrayList<Product2>)this.terms) {
         // The first term is used as it is, even when negative.
         if (rightRearranged == null) {
            rightRearranged = term.toExpr();
            continue;
         }

         Expr termExpr = term.toExpr();
         if (termExpr instanceof Negation) {
            // With terms a and -b, the chain becomes a - b rather than a + (-b).
            rightRearranged = factory.subtraction(rightRearranged, ((Negation)termExpr).operand);
            continue;
         }

         if (termExpr instanceof PowerExpression && ((PowerExpression)termExpr).left instanceof Negation) {
            PowerExpression power = (PowerExpression)termExpr;
            // The PowerExpression returned by term.toExpr is changed in place before being
            // subtracted.
            power.left = ((Negation)power.left).operand;
            rightRearranged = factory.subtraction(rightRearranged, power);
            continue;
         }

         rightRearranged = factory.addition(rightRearranged, termExpr);
      }

      if (rightRearranged == null) {
         rightRearranged = factory.makeConstant(0.0D);
      }

      return rightRearranged;
   }

   public Expr simplify() {
      // Multiply out every factor whose base is itself a sum.
      for(int termIndex = 0; termIndex < this.terms.size(); ++termIndex) {
         Product2 term = (Product2)this.terms.get(termIndex);

         for(int factorIndex = 0; factorIndex < term.terms.size(); ++factorIndex) {
            PowerProduct factor = (PowerProduct)term.terms.get(factorIndex);
            // Only the first factor whose base is a Sum is handled per visit. That factor and its
            // term are removed, and for each nested term a new term is appended with the combined
            // coefficient and the nested factors. For example, 2⋅(x + y) becomes 2x and 2y at the
            // end of the list.
            if (factor.base instanceof Sum) {
               Sum nestedSum = (Sum)factor.base;
               term.terms.remove(factorIndex);
               this.terms.remove(termIndex);

               for (Product2 nestedTerm : (ArrayList<Product2>)nestedSum.terms) {
                  Product2 expandedProduct = (Product2)term.copy();
                  expandedProduct.setCoefficient(expandedProduct.coefficient.value() * (double)expandedProduct.sign * nestedTerm.coefficient.value() * (double)nestedTerm.sign);

                  for (PowerProduct nestedFactor : (ArrayList<PowerProduct>)nestedTerm.terms) {
                     expandedProduct.multiplyBy(nestedFactor, false);
                  }

                  this.addTerm(expandedProduct);
               }

               // Stepping back revisits the term that slid into the freed slot. The appended terms
               // are reached later, so a term with several sum factors is distributed one factor
               // at a time.
               --termIndex;
               break;
            }
         }
      }

      // Sorting places terms with the same factors next to each other, which the merge loop below
      // depends on.
      Collections.sort(this.terms);

      // Drop zero terms and combine neighbours with the same factors.
      int termIndex = 0;
      while(termIndex < this.terms.size()) {
         Product2 currentTerm = (Product2)this.terms.get(termIndex);
         // The index does not advance after a removal, so the next term slides into this slot and
         // is checked.
         if (currentTerm.coefficient.value() == 0.0D) {
            this.terms.remove(termIndex);
            continue;
         }

         if (termIndex >= this.terms.size() - 1) {
            break;
         }

         Product2 nextTerm = (Product2)this.terms.get(termIndex + 1);
         // Signed coefficients are added, so 3x and -5x give coefficient 2 with sign -1. The index
         // stays put, so the merged term is compared with its new neighbour, and a result of 0, as
         // from 3x and -3x, is removed on the next pass.
         if (currentTerm.sameFactorsAs(nextTerm)) {
            currentTerm.setCoefficient(currentTerm.coefficient.value() * (double)currentTerm.sign + nextTerm.coefficient.value() * (double)nextTerm.sign);
            currentTerm.updateSignDisplay();
            this.terms.remove(nextTerm);
            continue;
         }

         ++termIndex;
      }

      // When every term cancels, a single zero term is added so the sum never ends up empty.
      if (this.terms.size() == 0) {
         Product2 zeroProduct = new Product2();
         zeroProduct.multiplyBy(new PowerProduct(factory.makeConstant(0.0D), factory.makeConstant(1.0D), factory.makeConstant(1.0D)), false);
         this.addTerm(zeroProduct);
      }

      // Labels are recomputed because sorting and merging can change which term comes first.
      for(termIndex = 0; termIndex < this.terms.size(); ++termIndex) {
         if (((Product2)this.terms.get(termIndex)).sign < 0) {
            ((Product2)this.terms.get(termIndex)).signBox.setName("-");
         } else if (termIndex == 0) {
            ((Product2)this.terms.get(termIndex)).signBox.setName("");
         } else {
            ((Product2)this.terms.get(termIndex)).signBox.setName("+");
         }
      }

      return this;
   }

   @Override
   public Expr expand() {
      // Each term is simplified first, so coefficients are pulled out and like factors merged
      // before terms are compared.
      for(int termIndex = 0; termIndex < this.terms.size(); ++termIndex) {
         this.terms.set(termIndex, ((Product2)this.terms.get(termIndex)).simplify());
      }

      return this.simplify();
   }

   @Override
   public boolean matches(Expr other) {
      boolean match;
      if (other instanceof Sum) {
         Sum group = (Sum)other;
         match = false;
         if (this.terms.size() == group.terms.size()) {
            int termIndex;
            // Terms are compared pairwise in list order, so a + b and b + a match only once both
            // sums are sorted the same way.
            for(termIndex = 0; termIndex < this.terms.size() && ((Product2)this.terms.get(termIndex)).matches((Expr)group.terms.get(termIndex)); ++termIndex) {
               ;
            }

            match = termIndex == this.terms.size();
         }
      } else {
         match = false;
      }

      return match;
   }

   @Override
   public Precedence precedence() {
      return Precedence.additive;
   }

   @Override
   public int childCount() {
      return this.terms.size();
   }

   @Override
   public Expr copy() {
      Sum sum = new Sum();

      for (Product2 term : (ArrayList<Product2>)this.terms) {
         // Each copied term goes through addTerm, which sets its signBox for its place in the new
         // sum.
         sum.addTerm((Product2)term.copy());
      }

      return sum;
   }

   @Override
   public String toString() {
      String result;
      // An empty sum prints 0; otherwise the terms print back to back, each with its own sign
      // text.
      if (this.terms.size() == 0) {
         result = "0";
      } else {
         result = "";

         for(int termIndex = 0; termIndex < this.terms.size(); ++termIndex) {
            result = String.valueOf(result) + ((Product2)this.terms.get(termIndex)).toString();
         }
      }

      return result;
   }
}
