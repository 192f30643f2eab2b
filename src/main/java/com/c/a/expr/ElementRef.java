/*
 * Stands for one argument of a CompositeFunction by position. value() reads the source's params
 * array at index, and evaluate() returns the matching argument expression: from argExprs when it
 * is set, otherwise from the source's args.
 */
package com.c.a.expr;

public class ElementRef extends Variable {
  public int index;
  public CompositeFunction source;

  public ElementRef(int index, CompositeFunction source) {
    this.index = index;
    this.source = source;
  }

  public double value() {
    return source.params[index];
  }

  /**
   * Counts as constant only outside symbolic mode, and only when argExprs is set and that argument
   * is constant.
   */
  public boolean isConstant() {
    if (evalMode != EvalMode.symbolic && source.argExprs != null) {
      return source.argExprs[index].isConstant();
    }
    return false;
  }

  public Expr evaluate() {
    if (source.argExprs != null) {
      return source.argExprs[index];
    }
    return source.args.child(index);
  }

  public boolean isSymbolic() {
    return false;
  }

  public boolean isReal() {
    return true;
  }

  public String toString() {
    return source.functionLabel().toString() + " " + index + " " + source.child(index).toString();
  }
}
