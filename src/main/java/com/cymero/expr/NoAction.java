/*
 * Menu action that, when run, calls noAction on the owning menu's derivator.
 */
package com.cymero.expr;

class NoAction extends MenuAction {
  final DerivatorMenu owner;
  
  NoAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.derivator.noAction();
  }
}
