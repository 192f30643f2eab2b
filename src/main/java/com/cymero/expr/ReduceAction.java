/*
 * Menu action that, when run, calls reduceSelected on the owning menu's derivator.
 */
package com.cymero.expr;

class ReduceAction extends MenuAction {
  final DerivatorMenu owner;
  
  ReduceAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.derivator.reduceSelected();
  }
}
