package com.cymero.expr;

/**
 * Menu entry that forwards to the derivator's narrow command.
 */
class ModelAction2 extends MenuAction {
  final DerivatorMenu owner;

  ModelAction2(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.derivator.narrow();
  }
}
