/*
 * Menu action that, when run, calls the substitute command on the owning menu's derivator.
 */
package com.cymero.expr;

class SubstituteAction extends MenuAction {
  final DerivatorMenu owner;
  
  SubstituteAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.derivator.substitute();
  }
}
