/*
 * Placeholder menu action that only logs "not implemented" through the owning menu's messenger.
 */
package com.cymero.expr;

class NotImplementedAction extends MenuAction {
  final DerivatorMenu owner;
  
  NotImplementedAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.messenger.logMessage("not implemented");
  }
}
