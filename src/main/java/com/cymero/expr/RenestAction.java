/*
 * Menu action whose run simply calls renest on the derivator held by the owning DerivatorMenu.
 */
package com.cymero.expr;

/***************************************************************/
class RenestAction extends MenuAction
{
  final DerivatorMenu owner;

  RenestAction(DerivatorMenu outer, String name)
  {
    super(name);
    owner= outer;
  }

  @Override
  public void run()
  {
    owner.derivator.renest();
  }
}
