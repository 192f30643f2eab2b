/*
 * Holds a product in normalized form: a coefficient, a separate sign of 1 or -1, and a list of
 * PowerProduct factors. multiplyBy folds each added factor's coefficient into the product
 * coefficient. simplify sorts the factors, pulls out any remaining factor coefficients, and merges
 * neighbours with matching bases by adding their exponents. signBox and each factor's dotSymbol
 * hold display text kept in step with this state, and toExpr rebuilds an ordinary tree, placing
 * factors with negative constant exponents in a denominator.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;
import java.util.ArrayList;
import java.util.Collections;

class Product2 extends Expr implements Comparable {
   /**
    * Unparameterized list of PowerProduct factors, cast on each access; simplify sorts it using
    * PowerProduct's ordering.
    */
   public ArrayList terms = new ArrayList();
   public Expr coefficient;
   public LayoutWrapper signBox;
   /**
    * Set to 1 or -1, always together with coefficient, by setCoefficient and multiplyBy.
    */
   public int sign;

   public Product2() {
      this.coefficient = factory.makeConstant(1.0D);
      // Starts as "+"; Sum.addTerm and Sum.simplify relabel it by position and sign.
      this.signBox = factory.wrapper("+");
      this.sign = 1;
   }

   // Inverts a factor so that it can be multiplied in instead of divided by.
   private static PowerProduct normalizeTerm(PowerProduct dz) {
      // A coefficient of 2 becomes 1/2. The exponent is negated unless the factor is an identity
      // with a unit exponent, so x^3 becomes x^-3.
      dz.coefficient = factory.divide(factory.makeConstant(1.0D), dz.coefficient).expand();
      if (!dz.isIdentity() || !dz.hasUnitExponent()) {
         dz.exponent = factory.negation(dz.exponent).expand();
      }

      return dz;
   }

   private void mergeLikeTerms() {
      int position = 0;

      while(true) {
         // Works only because the list is sorted, which places equal bases next to each other.
         // After a merge the position stays put, so a run of equal bases collapses into one: x^1,
         // x^2, x^3 become x^6.
         if (position < this.terms.size() - 1) {
            PowerProduct current = (PowerProduct)this.terms.get(position);
            PowerProduct next = (PowerProduct)this.terms.get(position + 1);
            if (current.base.matches(next.base)) {
               current.exponent = factory.addition(current.exponent, next.exponent).expand();
               this.terms.remove(position + 1);
               continue;
            }

            ++position;
            continue;
         }

         return;
      }
   }

   private void extractCoefficients() {
      for(int cursor = 0; cursor < this.terms.size(); ++cursor) {
         PowerProduct current = (PowerProduct)this.terms.get(cursor);
         // Each non-unit factor coefficient is multiplied into the signed product coefficient and
         // then reset to 1. For example, coefficient 3 with sign -1 and a factor coefficient of 2
         // give -6, stored as 6 with sign -1.
         if (current.coefficient.value() != 1.0D) {
            this.setCoefficient(this.coefficient.value() * (double)this.sign * current.coefficient.value());
            current.coefficient = factory.makeConstant(1.0D);
         }
      }

   }

   public int compareWith(Product2 other) {
      // Compares factor by factor over the shorter list, and the first nonzero result decides.
      // Otherwise a product with no factors sorts after one with factors, and between two
      // non-empty lists the shorter sorts first.
      for(int i = 0; i < Math.min(this.terms.size(), other.terms.size()); ++i) {
         int comparison = ((PowerProduct)this.terms.get(i)).compareWith((PowerProduct)other.terms.get(i));
         if (comparison != 0) {
            return comparison;
         }
      }

      if (this.terms.size() == 0 || other.terms.size() == 0) {
         return other.terms.size() - this.terms.size();
      } else {
         return this.terms.size() - other.terms.size();
      }
   }

   @Override
   public Expr child(int position) {
      return (Expr)this.terms.get(position);
   }

   @Override
   public void setChild(int position, Expr replacement) {
      if (replacement instanceof PowerProduct) {
         this.terms.set(position, (PowerProduct)replacement);
      }

   }

   public void multiplyBy(PowerProduct factor, boolean normalizeFirst) {
      PowerProduct normalizedFactor = factor;
      factor.expand();
      if (normalizeFirst) {
         normalizedFactor = normalizeTerm(factor);
      }

      // The current sign is folded into the coefficient before the factor's coefficient is
      // multiplied in. If the expanded result is a Negation, it is split back into sign -1 and its
      // operand.
      this.coefficient = factory.product(factory.product(this.coefficient, factory.signedConstant((double)this.sign)), normalizedFactor.coefficient).expand();
      if (this.coefficient instanceof Negation) {
         this.sign = -1;
         this.coefficient = ((Negation)this.coefficient).operand;
      } else {
         this.sign = 1;
      }

      // The factor's coefficient now lives in this product, so it is reset to 1; identity factors
      // are not stored.
      normalizedFactor.coefficient = factory.makeConstant(1.0D);
      if (!normalizedFactor.isIdentity()) {
         this.terms.add(normalizedFactor);
         // The first factor of a product with coefficient 1 shows no dot, so 1⋅x prints as x. Only
         // the newly added factor's dot is set here.
         if (this.terms.size() == 1 && this.coefficient.value() == 1.0D) {
            normalizedFactor.dotSymbol.setName("");
         } else {
            normalizedFactor.dotSymbol.setName("⋅");
         }

      }
   }

   @Override
   public void draw(Renderer displayAdapter) {
      this.signBox.draw(displayAdapter);
      // Layout resets the coefficient width to 0 and sets it only when the coefficient is laid
      // out, so a skipped coefficient is not drawn.
      if (this.coefficient.bounds.width != 0) {
         this.coefficient.draw(displayAdapter);
      }

      for(int termIndex = 0; termIndex < this.terms.size(); ++termIndex) {
         ((PowerProduct)this.terms.get(termIndex)).draw(displayAdapter);
      }

   }

   @Override
   public void layout(Renderer displayAdapter, Position cursor) {
      this.bounds.left = cursor.line;
      this.bounds.baseline = cursor.column;
      this.bounds.width = 0;
      this.coefficient.bounds.width = 0;
      this.signBox.layout(displayAdapter, cursor);
      this.bounds.width += this.signBox.bounds.width;
      // The coefficient is laid out when it is not 1, or when there are no factors, so an empty
      // product still shows its coefficient.
      if (this.coefficient.value() != 1.0D || this.terms.size() == 0) {
         this.coefficient.layout(displayAdapter, cursor);
         this.bounds.above = this.coefficient.bounds.above;
         this.bounds.below = this.coefficient.bounds.below;
         this.bounds.width += this.coefficient.bounds.width;
      }

      for (PowerProduct term : (ArrayList<PowerProduct>)this.terms) {
         term.layout(displayAdapter, cursor);
         this.bounds.above = Math.max(this.bounds.above, term.bounds.above);
         this.bounds.below = Math.max(this.bounds.below, term.bounds.below);
         this.bounds.width += term.bounds.width;
      }
   }

   public void setCoefficient(double val) {
      // A negative value is stored as its magnitude with sign -1, so -2.5 becomes coefficient 2.5
      // with sign -1; zero gets sign 1.
      if (val < 0.0D) {
         this.coefficient = factory.makeConstant(-val);
         this.sign = -1;
      } else {
         this.coefficient = factory.makeConstant(val);
         this.sign = 1;
      }

   }

   @Override
   public Expr toExpr() {
      Expr numerator = null;
      Expr denominator = null;
      if (this.coefficient.value() != 1.0D) {
         // A Fraction coefficient is split: its left side goes to the numerator unless it equals
         // 1, and its right side starts the denominator.
         if (this.coefficient instanceof Fraction) {
            Fraction fraction = (Fraction)this.coefficient;
            if (fraction.left.value() != 1.0D) {
               numerator = fraction.left;
            }

            denominator = fraction.right;
         } else {
            numerator = this.coefficient.copy();
         }
      }

      for (PowerProduct term : (ArrayList<PowerProduct>)this.terms) {
         PowerProduct termCopy;
         // A factor with a constant negative exponent moves below the line with its exponent
         // negated, so x^-2 becomes the denominator factor x^2. Working on a copy leaves the
         // stored factor unchanged.
         if (term.exponent.isConstant() && term.exponent.value() < 0.0D) {
            termCopy = (PowerProduct)term.copy();
            termCopy.exponent = factory.negation(termCopy.exponent).expand();
            if (denominator == null) {
               denominator = termCopy.toExpr();
            } else {
               denominator = factory.product(denominator, termCopy.toExpr());
            }
         } else if (numerator == null) {
            numerator = term.toExpr();
         } else {
            numerator = factory.product(numerator, term.toExpr());
         }
      }

      // When no numerator remains, a constant carries the value and sign. No factors with
      // coefficient 1 and sign -1 give -1, and a lone denominator y with sign -1 gives -1/y.
      if (numerator == null) {
         if (denominator == null) {
            numerator = factory.signedConstant(this.coefficient.value() * (double)this.sign);
         } else {
            numerator = factory.divide(factory.signedConstant((double)this.sign), denominator);
         }
      } else {
         if (denominator != null) {
            numerator = factory.divide(numerator, denominator);
         }

         // The sign is applied once, to the whole quotient, after the division.
         if (this.sign < 0) {
            numerator = factory.negation(numerator).expand();
         }
      }

      return numerator;
   }

   @Override
   public int compareTo(Object other) {
      return this.compareWith((Product2)other);
   }

   public Product2 simplify() {
      // Order matters: sorting groups like bases for mergeLikeTerms, and coefficients are pulled
      // out first because merging keeps the first factor and drops the second factor's
      // coefficient.
      Collections.sort(this.terms);
      this.extractCoefficients();
      this.mergeLikeTerms();
      this.updateSignDisplay();
      return this;
   }

   @Override
   public Expr expand() {
      return this.simplify();
   }

   public void updateSignDisplay() {
      for(int termIndex = 0; termIndex < this.terms.size(); ++termIndex) {
         if (termIndex == 0 && this.coefficient.value() == 1.0D) {
            ((PowerProduct)this.terms.get(termIndex)).dotSymbol.setName("");
         } else {
            ((PowerProduct)this.terms.get(termIndex)).dotSymbol.setName("⋅");
         }
      }

   }

   @Override
   public boolean matches(Expr other) {
      // compareWith looks only at the factors, so products that differ only in coefficient or sign
      // still match.
      return other instanceof Product2 && this.compareWith((Product2)other) == 0;
   }

   @Override
   public Precedence precedence() {
      return Precedence.multiplicative;
   }

   public boolean sameFactorsAs(Expr other) {
      if (other instanceof Product2) {
         Product2 product = (Product2)other;
         if (this.terms.size() == product.terms.size()) {
            for(int termIndex = 0; termIndex < this.terms.size(); ++termIndex) {
               if (!((PowerProduct)this.terms.get(termIndex)).matches((Expr)product.terms.get(termIndex))) {
                  return false;
               }
            }

            return true;
         }
      }

      return false;
   }

   @Override
   public int childCount() {
      return this.terms.size();
   }

   @Override
   public Expr copy() {
      Product2 clone = new Product2();
      // The cast requires the coefficient's copy to be a Numeric. Each factor copy is then
      // re-added through multiplyBy without normalizing, which also sets its dot symbol.
      clone.coefficient = (Numeric)this.coefficient.copy();
      clone.sign = this.sign;

      for (PowerProduct term : (ArrayList<PowerProduct>)this.terms) {
         clone.multiplyBy((PowerProduct)term.copy(), false);
      }

      return clone;
   }

   @Override
   public String toString() {
      String result = "";
      // Prints the sign, then the signBox text, then the coefficient (or 1 for an empty product),
      // then each factor's text.
      if (this.sign < 0) {
         result = String.valueOf(result) + "-";
      }

      result = String.valueOf(result) + this.signBox.toString();
      if (this.coefficient.value() != 1.0D) {
         result = String.valueOf(result) + this.coefficient.toString();
      } else if (this.terms.size() == 0) {
         result = String.valueOf(result) + "1";
      }

      for(int termIndex = 0; termIndex < this.terms.size(); ++termIndex) {
         result = String.valueOf(result) + ((PowerProduct)this.terms.get(termIndex)).toString();
      }

      return result;
   }
}
