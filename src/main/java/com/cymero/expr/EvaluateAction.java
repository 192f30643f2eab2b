/*
 * Menu action that asks the derivator to turn an equation into a rule set, logging any exception
 * through the menu's messenger.
 */
package com.cymero.expr;

class EvaluateAction extends MenuAction {
  final DerivatorMenu owner;
  
  EvaluateAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    try {
      owner.derivator.convertToPolynomial();
    } catch (Exception e) {
      owner.messenger.logException(e);
    }
  }
}
