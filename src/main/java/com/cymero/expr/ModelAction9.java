package com.cymero.expr;

/**
 * Menu entry that forwards to the derivator's invertSelected command.
 */
class ModelAction9 extends MenuAction {
  final DerivatorMenu owner;

  ModelAction9(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.derivator.invertSelected();
  }
}
