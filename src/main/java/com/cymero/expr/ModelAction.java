package com.cymero.expr;

/**
 * Menu entry that forwards to the derivator's widen command.
 */
class ModelAction extends MenuAction {
  final DerivatorMenu owner;

  ModelAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.derivator.widen();
  }
}
