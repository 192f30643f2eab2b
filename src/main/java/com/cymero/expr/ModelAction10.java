package com.cymero.expr;

/**
 * Menu entry that forwards to the derivator's protect command.
 */
class ModelAction10 extends MenuAction {
  final DerivatorMenu owner;

  ModelAction10(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.derivator.protect();
  }
}
