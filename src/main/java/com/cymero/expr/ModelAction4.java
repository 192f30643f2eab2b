package com.cymero.expr;

/**
 * Menu entry that forwards to the derivator's spread command.
 */
class ModelAction4 extends MenuAction {
  final DerivatorMenu owner;

  ModelAction4(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.derivator.spread();
  }
}
