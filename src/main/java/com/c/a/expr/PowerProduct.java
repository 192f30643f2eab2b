/*
 * Represents one term of the form coefficient times base raised to exponent, held as three
 * expressions plus a dot symbol drawn in front. Terms sort by the kind of their base, then by the
 * base's function label or variable name, then by the kind and value of the exponent, and
 * compareTo exposes that order. Child indices run over the base's children first and the
 * exponent's after them. toExpr turns a term back into a plain expression, dropping a coefficient
 * or exponent of 1. expand, expandAll and normalizeParts rewrite the parts in place and return the
 * same object.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

class PowerProduct
           extends Expr
           implements Comparable
{
    /**
     * Multiplies the power; toString and toExpr leave it out when its value is 1, and matches
     * ignores it.
     */
    Expr      coefficient;
    Expr      base;
    Expr      exponent;
    LayoutWrapper dotSymbol;

    public PowerProduct(Expr coefficient, Expr base, Expr exponent)
    {
        this.coefficient = coefficient;
        this.base = base;
        this.exponent = exponent;

        // Each instance gets its own wrapper for the dot, which draw and layout place before the
        // base.
        dotSymbol = factory.wrapper("\u22c5");
    }

    private int compareDoubles(double a, double b)
    {
        // Maps the comparison to -1, 0 or 1; NaN against anything gives 1 because both tests fail.
        return a == b? 0: a < b? -1: 1;
    }

    private int compareSameKind(PowerProduct you)
    {
        ExprType ka = exponent.kind();
        int      r = ka.compareTo(you.exponent.kind());

        if (r == 0)
        {
            switch (ka)
            {
            case constant:
                // Constant exponents compare in reverse, so x^3 sorts before x^2.
                r = -compareDoubles(exponent.value(), you.exponent.value());
                break;
            case function:
                r = ((CompositeFunction) exponent).functionLabel().
                                        compareTo(((CompositeFunction) you.exponent).functionLabel());
                break;
            case variable:
                r = ((Variable) exponent).getName().
                                        compareTo(((Variable) you.exponent).getName());
                break;
            // Exponents of kind other count as equal.
            case other:
            default:
                r = 0;
                break;
            }
        }

        return r;
    }

    private Expr multiplyIfNonNull(Expr a, Expr b)
    {
        // A null coefficient stands for 1, so only b is returned.
        return (a != null)? factory.product(a, b): b;
    }

    public int compareWith(PowerProduct you)
    {
        // Bases of different kinds order by the ExprType enum. Same-kind bases then compare by
        // name or label before the exponents decide, and constant bases go straight to the
        // exponents, so 2^3 and 5^3 compare equal.
        ExprType kb = base.kind();
        int      r = kb.compareTo(you.base.kind());

        if (r == 0)
        {
            switch (kb)
            {
            case constant:
                r = compareSameKind(you);
                break;
            case function:
                r = ((CompositeFunction) base).functionLabel().
                                        compareTo(((CompositeFunction) you.base).functionLabel());

                if (r == 0)
                    r = compareSameKind(you);
                break;
            case variable:
                r = ((Variable) base).getName().
                                        compareTo(((Variable) you.base).getName());

                if (r == 0)
                    r = compareSameKind(you);
                break;
            case other:
            default:
                r = 0;
                break;
            }
        }

        return r;
    }

    @Override
    public Expr child(int i)
    {
        // With a base of 2 children, index 3 reaches exponent.child(1).
        return (i >= base.childCount())?
                    exponent.child(i - base.childCount()):
                    base.child(i);
    }

    public void setChild(int i, Expr b)
    {
        if (i >= base.childCount())
            exponent.setChild(i - base.childCount(), b);
        else
            base.setChild(i, b);
    }

    @Override
    public void draw(Renderer renderer)
    {
        dotSymbol.draw(renderer);
        base.draw(renderer);

        if (!hasUnitExponent())
        {

        }

        exponent.draw(renderer);
    }

    @Override
    public void layout(Renderer renderer, Position currentPosition)
    {
        // left is taken from the position's line and baseline from its column, and the bounds then
        // grow as each part is laid out.
        bounds.left = currentPosition.line;
        bounds.baseline = currentPosition.column;
        bounds.width = 0;
        bounds.above = 0;
        bounds.below = 0;

        dotSymbol.layout(renderer, currentPosition);
        bounds.width += dotSymbol.bounds.width;

        base.layout(renderer, currentPosition);
        bounds.width += base.bounds.width;
        bounds.above = base.bounds.above;
        bounds.below = base.bounds.below;

        if (!hasUnitExponent())
        {
            // lay the exponent out shifted and at three quarters of the size
            int offset = currentPosition.offset;
            // With offset 16, the column drops by 8 and the exponent is laid out at offset 12;
            // both are restored afterwards so the position is back where the base left it.
            currentPosition.column -= 2 * offset / 4;
            currentPosition.offset = 3 * offset / 4;
            exponent.layout(renderer, currentPosition);
            currentPosition.offset = offset;
            currentPosition.column = bounds.baseline;
            bounds.width += exponent.bounds.width;
            // The combined extent spans the higher top and the lower bottom of base and exponent,
            // measured from this term's baseline.
            bounds.above = bounds.baseline - Math.min(base.bounds.baseline - base.bounds.above, exponent.bounds.baseline - exponent.bounds.above);
            bounds.below = Math.max(base.bounds.baseline + base.bounds.below, exponent.bounds.baseline + exponent.bounds.below) - bounds.baseline;
        }
    }

    @Override
    public Expr toExpr()
    {
        Expr coef = null;

        // Only a coefficient other than 1 is copied into the result; otherwise coef stays null and
        // no product is made.
        if (coefficient.value() != 1.0)
            coef = coefficient.copy();

        // A base equal to 1 yields the base itself times any coefficient, an exponent of 1 yields
        // just the base, and anything else builds a power, so coefficient 3, base x and exponent 2
        // give 3 x^2.
        return base.equalsValue(1.0)?
                    multiplyIfNonNull(coef, base):
                exponent.equalsValue(1.0)?
                    multiplyIfNonNull(coef, base.toExpr()):
                        multiplyIfNonNull(coef, factory.powerExpr(base.toExpr(), exponent.toExpr()));
    }

    @Override
    public int compareTo(Object term)
    {
        // Any argument that is not a PowerProduct throws ClassCastException.
        return compareWith((PowerProduct) term);
    }

    boolean isIdentity()
    {
        // True only for 1^1; a base of 1 with another exponent is not an identity.
        return base.isConstant() && base.value() == 1.0 && hasUnitExponent();
    }

    @Override
    public Expr expand()
    {
        // Folds a constant base and exponent into the coefficient, as b^e: 2^3 gives 8.
        // Base and exponent then become 1 so the term reduces to its coefficient.
        if (!isIdentity() || !hasUnitExponent())
        {
            // The outer test fails only for an identity term, since isIdentity already requires a
            // unit exponent; a non-constant base or exponent leaves the term as it is.
            if (base.isConstant() && exponent.isConstant())
            {
                double value = Math.pow(base.value(), exponent.value());
                // With coefficient 5 and 2^3, the coefficient becomes the expansion of 5 · 8.
                coefficient = factory.product(coefficient, factory.makeConstant(value)).expand();
                base = factory.makeConstant(1.0);
                exponent = factory.makeConstant(1.0);
            }
        }

        return this;
    }

    boolean hasUnitExponent()
    {
        return exponent.equalsValue(1.0);
    }

    @Override
    public boolean matches(Expr u)
    {
        boolean result = (u instanceof PowerProduct);

        if (result)
        {
            PowerProduct pp = ((PowerProduct) u);

            // Only base and exponent are compared, so 2x^2 and 5x^2 match.
            result = pp.base.matches(base) && pp.exponent.matches(exponent);
        }

        return result;
    }

    @Override
    public Precedence precedence()
    {
        return Precedence.primary;
    }

    @Override
    public int childCount()
    {
        // The coefficient is not counted, in line with child and setChild.
        return base.childCount() + exponent.childCount();
    }

    @Override
    public Expr copy()
    {
        // Base and exponent are copied, but the coefficient node is passed as is and shared with
        // the original.
        return new PowerProduct(coefficient, base.copy(), exponent.copy());
    }

    @Override
    public Expr expandAll()
    {
        return normalizeParts();
    }

    @Override
    public String toString()
    {
        // The string starts with the dot symbol; coefficient 3, base x and exponent 2 give the dot
        // followed by 3*x^2, and a non-primary base or exponent is put in parentheses.
        String result = dotSymbol.toString();

        if (coefficient.value() != 1.0)
            result += coefficient.toString() + "*";

        if (base.precedence() == Precedence.primary)
            result += base.toString();
        else
            result += '(' + base.toString() + ')';

        // The exponent is left out only when it is the constant 1.
        if (!exponent.isConstant() || exponent.value() != 1.0)
        {
            if (exponent.precedence() == Precedence.primary)
                result += "^" + exponent.toString();
            else
                result += "^(" + exponent.toString() + ')';
        }

        return result;
    }

    public PowerProduct normalizeParts()
    {
        // Base and exponent are expanded in place, and a non-primary part is wrapped in
        // parentheses after expanding; an exponent equal to the constant 1 is not touched.
        if (base.precedence() == Precedence.primary)
            base = base.expandAll();
        else
            base = factory.parentheses(base.expandAll());

        if (!exponent.isConstant() || exponent.value() != 1.0)
        {
            if (exponent.precedence() == Precedence.primary)
                exponent = exponent.expandAll();
            else
                exponent = factory.parentheses(exponent.expandAll());
        }

        return this;
    }
}
