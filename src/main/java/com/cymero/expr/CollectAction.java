/*
 * Menu action that, when run, calls collectSelected on the derivator of the menu that owns it.
 */
package com.cymero.expr;

class CollectAction extends MenuAction {
  final DerivatorMenu owner;
  
  CollectAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.derivator.collectSelected();
  }
}
