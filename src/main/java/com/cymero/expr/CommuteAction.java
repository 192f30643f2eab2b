/*
 * Menu action that, when run, calls commuteSelected on the owning menu's derivator.
 */
package com.cymero.expr;

class CommuteAction extends MenuAction {
  final DerivatorMenu owner;
  
  CommuteAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.derivator.commuteSelected();
  }
}
