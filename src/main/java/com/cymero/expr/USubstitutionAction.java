/*
 * Menu action that calls applyUSubstitution on the derivator, logging any exception through the
 * messenger instead of letting it escape run.
 */
package com.cymero.expr;

/*********************************************************/
class USubstitutionAction extends MenuAction
{					
  final DerivatorMenu owner;

  USubstitutionAction(DerivatorMenu outer, String name)
  {
    super(name);
    owner= outer;
  }

  @Override
  public void run()
  {
    try {
      owner.derivator.applyUSubstitution();
    }catch(Exception err) {
      owner.messenger.logException(err);
    }
  }
}
