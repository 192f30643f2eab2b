/*
 * Pi as a Numeric leaf, drawn and laid out with a fixed symbol instead of formatted digits.
 * setName always stores Math.PI, and the node counts as constant only in eval mode, so otherwise
 * it stays symbolic in results. Any two PiConstant nodes are equivalent.
 */
package com.c.a.expr;

import com.book.core.Position;
import com.cymero.expr.Renderer;

public class PiConstant extends Numeric {

    @Override
    public void draw(Renderer renderer) {
        renderer.setNormal();
        renderer.drawAtomText(this, "\u03c0");
        renderer.setItalic();
    }

    @Override
    public void layout(Renderer renderer, Position position) {
        renderer.setNormal();
        renderer.layoutText("\u03c0", this, position);
        // Italic is set again after the upright symbol.
        renderer.setItalic();
        position.line += this.bounds.width;
    }

    @Override
    public void setName(String name) {
        this.name = name;
        // The name is kept as given; the value is Math.PI whatever the name says.
        value = Math.PI;
    }

    @Override
    public boolean isConstant() {
        // Outside eval mode, constant tests fail, so pi is not folded into numbers.
        return evalMode == EvalMode.eval;
    }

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
