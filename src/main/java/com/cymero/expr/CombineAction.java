/*
 * Menu action that, when run, calls combineSelected on the owning menu's derivator.
 */
package com.cymero.expr;

class CombineAction extends MenuAction {
  final DerivatorMenu owner;
  
  CombineAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.derivator.combineSelected();
  }
}
