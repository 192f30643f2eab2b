package com.cymero.expr;

/**
 * Menu entry that forwards to the derivator's trim command.
 */
class ModelAction3 extends MenuAction {
  final DerivatorMenu owner;

  ModelAction3(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.derivator.trim();
  }
}
