/*
 * Menu action that, when run, calls distributeSelected on the owning menu's derivator.
 */
package com.cymero.expr;

class DistributeAction extends MenuAction {
  final DerivatorMenu owner;
  
  DistributeAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.derivator.distributeSelected();
  }
}
