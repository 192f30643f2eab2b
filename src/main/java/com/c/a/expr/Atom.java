/*
 * Leaf expression identified by its runtime class and a name. It has no children, draws and lays
 * itself out through the renderer, and matches atoms of the same class that have an equal name.
 */
package com.c.a.expr;

import com.cymero.expr.Renderer;
import com.book.core.Position;

public abstract class Atom extends Expr {
    protected String name;
    public int arity;

    /**
     * Atoms have no children, so every index yields null and setChild does nothing.
     */
    @Override
    public Expr child(final int n) {
        return null;
    }

    @Override
    public void setChild(final int n, final Expr child) {
    }

    @Override
    public void draw(final Renderer renderer) {
        renderer.drawAtom(this);
    }

    @Override
    public void layout(final Renderer renderer, final Position position) {
        renderer.layoutAtom(this, position);
        final Position position2 = position;
        // Moves the shared cursor right by this atom's width, so the next sibling starts after it.
        // The layouts here use the position's line field as the horizontal coordinate.
        position2.line += this.bounds.width;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public boolean isEquivalent(final Expr other) {
        return this.matches(other);
    }

    public String getName() {
        return this.name;
    }

    @Override
    public boolean matches(final Expr other) {
        // Both the class test and the cast assume other is non-null, and a null name throws on
        // equals.
        return this.getClass() == other.getClass() && this.name.equals(((Atom)other).name);
    }

    @Override
    public Precedence precedence() {
        return Precedence.primary;
    }

    @Override
    public int childCount() {
        return 0;
    }

    @Override
    public Expr copy() {
        Object instance;
        try {
            // Makes a fresh instance of the same runtime class through its no-argument
            // constructor, so subclasses such as Symbol must keep one. If any of the three
            // reflective exceptions occurs, a Numeric is used instead. Only the name and the new
            // instance are passed on to ExprFactory.withLabel.
            instance = Class.forName(this.getClass().getName()).newInstance();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
            instance = new Numeric();
        }
        catch (InstantiationException e) {
            e.printStackTrace();
            instance = new Numeric();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
            instance = new Numeric();
        }
        return ExprFactory.withLabel(this.name, (Atom)instance);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
