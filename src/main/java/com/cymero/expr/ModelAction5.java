package com.cymero.expr;

/**
 * Menu entry that forwards to the derivator's isolateSelected command.
 */
class ModelAction5 extends MenuAction {
  final DerivatorMenu owner;

  ModelAction5(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.derivator.isolateSelected();
  }
}
