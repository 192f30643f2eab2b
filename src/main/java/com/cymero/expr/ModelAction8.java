package com.cymero.expr;

/**
 * Menu entry that forwards to the derivator's cross command.
 */
class ModelAction8 extends MenuAction {
  final DerivatorMenu owner;

  ModelAction8(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.derivator.cross();
  }
}
