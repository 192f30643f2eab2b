/*
 * Menu action whose run simply calls rectify on the derivator held by the owning DerivatorMenu.
 */
package com.cymero.expr;

/***************************************************************/
class RectifyAction extends MenuAction
{
  final DerivatorMenu owner;

  RectifyAction(DerivatorMenu outer, String name)
  {
    super(name);
    owner= outer;
  }

  @Override
  public void run()
  {
    owner.derivator.rectify();
  }
}
