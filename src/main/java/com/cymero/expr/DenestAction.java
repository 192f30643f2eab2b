/*
 * Menu action whose run simply calls denest on the derivator held by the owning DerivatorMenu.
 */
package com.cymero.expr;

/***************************************************************/
class DenestAction extends MenuAction
{
  final DerivatorMenu owner;

  DenestAction(DerivatorMenu outer, String name)
  {
    super(name);
    owner= outer;
  }

  @Override
  public void run()
  {
    owner.derivator.denest();
  }
}
