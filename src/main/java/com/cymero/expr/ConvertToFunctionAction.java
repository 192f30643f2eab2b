package com.cymero.expr;

/**
 * Menu entry that forwards to the derivator's convertToFunction command.
 */
class ConvertToFunctionAction extends MenuAction {
  final DerivatorMenu owner;
  
  ConvertToFunctionAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.derivator.convertToFunction();
  }
}
