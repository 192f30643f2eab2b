/*
 * Menu action that forwards a run request straight to the derivator's completeSquare command,
 * reached through the owning DerivatorMenu.
 */
package com.cymero.expr;

/***************************************************************/
class CompleteSquareAction extends MenuAction
{
  final DerivatorMenu owner;

  CompleteSquareAction(DerivatorMenu outer, String name)
  {
    super(name);
    owner= outer;
  }

  @Override
  public void run()
  {
    owner.derivator.completeSquare();
  }
}
