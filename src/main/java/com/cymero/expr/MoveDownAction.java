/*
 * Menu action that, when run, calls moveDown on the owning menu's derivator.
 */
package com.cymero.expr;

class MoveDownAction extends MenuAction {
  final DerivatorMenu owner;
  
  MoveDownAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.derivator.moveDown();
  }
}
