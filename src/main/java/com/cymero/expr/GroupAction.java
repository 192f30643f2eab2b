/*
 * Menu action that, when run, calls groupSelected on the owning menu's derivator.
 */
package com.cymero.expr;

class GroupAction extends MenuAction {
  final DerivatorMenu owner;
  
  GroupAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.derivator.groupSelected();
  }
}
