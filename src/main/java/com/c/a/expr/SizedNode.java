/*
 * ElementRef subclass that only passes its index and CompositeFunction to the parent constructor.
 */
package com.c.a.expr;

class SizedNode extends ElementRef {
  public SizedNode(int index, CompositeFunction product) {
    super(index, product);
  }
}
