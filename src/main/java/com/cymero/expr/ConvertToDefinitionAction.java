package com.cymero.expr;

/**
 * Menu entry that forwards to the derivator's convertToDefinition command.
 */
class ConvertToDefinitionAction extends MenuAction {
  final DerivatorMenu owner;
  
  ConvertToDefinitionAction(DerivatorMenu owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.derivator.convertToDefinition();
  }
}
