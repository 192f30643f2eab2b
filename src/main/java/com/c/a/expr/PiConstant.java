package com.c.a.expr;

import com.book.core.Position;
import com.cymero.expr.Renderer;

public class PiConstant extends Numeric {

    @Override
    public void reportError(Renderer renderer) {
        renderer.finish();
        renderer.setColorNamed(this, "\u03c0");
        renderer.beginBlock();
    }

    @Override
    public void reportErrorAt(Renderer renderer, Position position) {
        renderer.finish();
        renderer.drawLabel("\u03c0", this, position);
        renderer.beginBlock();
        position.line += this.bounds.width;
    }

    /**
     * The name is stored, not parsed; the value is always Math.PI.
     */
    @Override
    public void setName(String name) {
        this.name = name;
        value = Math.PI;
    }

    /**
     * A numeric constant only in eval mode; otherwise it stays symbolic.
     */
    @Override
    public boolean isConstant() {
        return evalMode == EvalMode.eval;
    }

    /**
     * Any two PiConstant nodes are equivalent.
     */
    @Override
    public boolean isEquivalent(Expr rhs) {
        if (rhs instanceof PiConstant)
            return true;
        return super.isEquivalent(rhs);
    }

    @Override
    public Expr reciprocalOf(Expr rhs) {
        return super.reciprocalOf(rhs);
    }
}
