/*
 * Menu action whose run simply calls conjugate on the derivator held by the owning DerivatorMenu.
 */
package com.cymero.expr;

/***************************************************************/
class ConjugateAction extends MenuAction
{
  final DerivatorMenu owner;

  ConjugateAction(DerivatorMenu outer, String name)
  {
    super(name);
    owner= outer;
  }

  @Override
  public void run()
  {
    owner.derivator.conjugate();
  }
}
