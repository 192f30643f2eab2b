/*
 * Menu action that, when run, asks the owning menu's derivator to turn its root expression into an
 * equation.
 */
package com.cymero.expr;

class ConvertToEquationAction extends MenuAction {
  final DerivatorMenu owner;
  
  ConvertToEquationAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.derivator.convertToEquation();
  }
}
