/*
 * A numeric leaf that holds a double: setName parses the value from the name, and formatNumber
 * turns it into text once, caching it for drawing. Division and equivalence work through exact
 * fractions and integer common factors, while the derivative-style multiply and divideBy always
 * give 0. inverted breaks an integer into prime factors, with a time limit.
 */
package com.c.a.expr;

import com.book.core.Position;
import com.cymero.expr.Renderer;

public class Numeric extends Atom {

    /**
     * Whole numbers print without a fractional part: 5.0 gives "5". Others keep three significant
     * digits, with trailing zeros cut outside scientific form: 0.5 gives "0.500", then "0.5".
     * 1234.5 gives "1.23e+03".
     * String.format follows the default locale, so with a comma separator no zeros are cut.
     */
    public static String formatNumber(double number) {
        String result;
        if (isInteger(number)) {
            result = (long) number + "";
            result = result.replaceFirst("\\.0", "");
        } else {
            result = String.format("%.3g", number);
            // Zeros are trimmed only when there is a decimal point and no exponent, so "1.20e+03"
            // keeps its zero.
            if (result.contains(".") && !result.contains("e"))
                for (; result.endsWith("0"); result = result.substring(0, result.length() - 1));
        }
        return result;
    }

    @Override
    public double value() {
        return value;
    }

    @Override
    public Expr accept(Integral2 integral2) {
        // The integral of a constant c is c times the variable.
        return factory.product(this, integral2.variable.copy());
    }

    @Override
    public Expr replace(Expr oldExpr) {
        // Only 0.5, the double nearest to 1/3, and 0.25 turn into exact fractions, for example 0.5
        // into 1/2; every other value stays as it is.
        if (oldExpr == this)
            if (value == 0.5)
                return factory.divide(factory.makeConstant(1), factory.makeConstant(2));
            else if (value == 0.3333333333333333)
                return factory.divide(factory.makeConstant(1), factory.makeConstant(3));
            else if (value == 0.25)
                return factory.divide(factory.makeConstant(1), factory.makeConstant(4));
        return this;
    }

    @Override
    public void draw(Renderer renderer) {
        renderer.setNormal();
        // Reads the text cached by layout, so layout must run before draw.
        renderer.drawAtomText(this, cachedText);
    }

    @Override
    public void layout(Renderer renderer, Position position) {
        // Formatted once and cached; draw reads this cache.
        if (cachedText == null)
            cachedText = formatNumber(value);
        renderer.setNormal();
        renderer.layoutText(cachedText, this, position);
        position.line += this.bounds.width;
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        // Double.parseDouble throws NumberFormatException if the name is not a number.
        value = Double.parseDouble(name);
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public boolean isEquivalent(Expr rhs) {
        // For constants, zero is never equivalent, while equal values and an rhs of 1 always are.
        // Integers are equivalent when they share a factor above 1 and rhs is no larger in size: 6
        // and 4 are, 4 and 6 are not, and 5 and 3 are not. A Negation is unwrapped, so 6 and -(4)
        // are equivalent.
        if (rhs.isConstant()) {
            double r = rhs.value();
            if (value == 0 || r == 0)
                return false;
            else if (value == r || r == 1)
                return true;
            else if (isInteger(value) && isInteger(r)) {
                if (Math.abs(r) <= Math.abs(value))
                    if (gcd((long) value, (long) r) > 1)
                        return true;
            }
        } else if (rhs instanceof Negation)
            return isEquivalent(((Negation) rhs).operand);
        return false;
    }

    @Override
    public Expr divide(Expr rhs) {
        // A matching node gives 1, a constant gives an exact ratio, and a Negation gives -1 times
        // this over its operand; any other divisor leaves the node unchanged.
        if (matches(rhs))
            return factory.makeConstant(1);
        else if (rhs.isConstant())
            return toFraction().divide(rhs.toFraction()).toExpr();
        else if (rhs instanceof Negation) {
            Negation negative = (Negation) rhs;
            Expr product = divide(negative.operand);
            return factory.product(factory.makeConstant(-1), product);
        }
        return this;
    }

    @Override
    public ExprKind kindOf(Expr rhs) {
        return ExprKind.alg;
    }

    @Override
    public Expr multiply(Expr rhs) {
        // Gives 0 for any argument, so in Fraction's quotient-rule code a constant operand's term
        // becomes zero.
        return factory.makeConstant(0);
    }

    @Override
    public Expr divideBy(Expr rhs) {
        return factory.makeConstant(0);
    }

    @Override
    protected SignedFraction toFraction() {
        // The value becomes the exact fraction value/1 with the sign flag false.
        return factory.signedFraction(false, this, (Numeric) factory.makeConstant(1));
    }

    @Override
    public ExprType kind() {
        return ExprType.constant;
    }

    // Trial division into prime factors, giving up after about one second.
    @Override
    public Expr inverted() {
        if (isInteger(value)) {
            // 12 becomes the nested product (2·2)·3, and 1 leaves product null and returns the
            // constant 1; the clock is read once every 10000 steps, and past one second the node
            // itself is returned unchanged.
            long n = (long) value;
            long prime = 2;
            Expr product = null;
            long offset = 0, start = System.nanoTime();
            while (n != 1) {
                if (++offset == 10000) {
                    offset = 0;
                    if (System.nanoTime() - start > 1000000000)
                        return this;
                }
                if (n % prime == 0) {
                    if (product == null)
                        product = factory.makeConstant(prime);
                    else
                        product = factory.product(product, factory.makeConstant(prime));
                    n /= prime;
                } else
                    ++prime;
            }
            return product == null ? factory.makeConstant(value) : product;
        }
        return this;
    }

    @Override
    public boolean isReal() {
        return true;
    }

    /**
     * The number itself, set by setName.
     */
    protected double value;
    /**
     * Formatted text, filled by the first layout call and read by draw.
     */
    private String cachedText = null;

}
