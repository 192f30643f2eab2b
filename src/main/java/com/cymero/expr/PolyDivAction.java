/*
 * Menu action whose run simply calls polyDiv on the derivator held by the owning DerivatorMenu.
 */
package com.cymero.expr;

/***************************************************************/
class PolyDivAction extends MenuAction
{
  final DerivatorMenu owner;

  PolyDivAction(DerivatorMenu outer, String name)
  {
    super(name);
    owner= outer;
  }

  @Override
  public void run()
  {
    owner.derivator.polyDiv();
  }
}
