/*
 * Menu action that runs the derivator's quadratic command through its owning DerivatorMenu.
 */
package com.cymero.expr;

class QuadraticAction extends MenuAction
{
  final DerivatorMenu owner;

  QuadraticAction(DerivatorMenu outer, String name)
  {
    super(name);
    owner= outer;
  }

  @Override
  public void run()
  {
    owner.derivator.quadratic();
  }
}
