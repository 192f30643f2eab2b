/*
 * Menu action that, when run, calls splitSelected on the owning menu's derivator.
 */
package com.cymero.expr;

class SplitAction extends MenuAction {
  final DerivatorMenu owner;
  
  SplitAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.derivator.splitSelected();
  }
}
