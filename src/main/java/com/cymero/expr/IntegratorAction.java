/*
 * Menu action that integrates the selection when there is one; otherwise it shows a warning
 * through the owning menu's messenger.
 */
package com.cymero.expr;

class IntegratorAction extends MenuAction {
  final DerivatorMenu owner;
  
  IntegratorAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    if (owner.derivator.hasSelection()) {
      owner.derivator.integrate();
    } else {
      owner.messenger.showWarning("No integrator selected");
    }
  }
}
